/*
 * Shows a camera's local snapshots and recordings, grouped by the day in each file name, newest
 * day first. Images and videos are read from "CH"-prefixed subfolders under two root paths from
 * the intent. Loading must run in this order: the channel folder lists, then the per-channel file
 * lists, then rebuildChannelMap, which merges both kinds into one date map. ChListAdapter turns
 * each day into a row holding a grid in PHOTO mode or a list in VIDEO mode; both modes show the
 * same mixed paths. Deletion goes through a confirmation dialog whose ok() callback deletes and
 * reloads, and video thumbnails come from a worker thread whose results are merged on the UI
 * thread.
 */
package com.tutk.P2PCam264;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovel.p2pcam.prolinkmcam.LocalPlaybackActivity;
import com.mirovel.p2pcam.prolinkmcam.R;
import com.pelmelia.utils.LogUtil;
import com.tutk.P2PCam264.DELUX.Custom_OkCancle_Dialog;
import com.tutk.P2PCam264.DELUX.Custom_Ok_Dialog;
import com.tutk.P2PCam264.image.ImagePagerActivity;
import com.tutk.P2PCam264.object.VideoFile;
import com.tutk.P2PCam264.ui.ImageAndVideoShare;
import com.tutk.P2PCam264.ui.Utility;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers itself as the static listener of Custom_OkCancle_Dialog, so every confirmation opened
 * here, from the bottom bar or from a long press, comes back through ok() or cancel(). Most state
 * lives in fields shared by the listeners, the three nested adapters and the reload methods, and
 * all of it is read and written on the UI thread, apart from the thumbnail worker, which works
 * only on its own local maps.
 */
public class NewsGridViewGalleryActivity extends AppCompatActivity implements Custom_OkCancle_Dialog.OkCancelDialogListener {

    /**
     * Root folder for snapshots, read from the "images_path" extra. Channel subfolders sit
     * directly under it, and loadImagesByChannel builds file paths as this root plus "/" plus the
     * folder name.
     */
    private String imagesPath;
    /**
     * Root folder for recordings, read from the "videos_path" extra. It is used both by
     * loadVideosByChannel and by the thumbnail worker, which rebuilds the same full paths so they
     * match as map keys.
     */
    private String videosPath;
    /**
     * True while the bottom bar with delete and share is showing. While it is set, tab clicks are
     * ignored and taps on grid cells toggle selection instead of opening a viewer.
     */
    private boolean editMode = false;
    private Button editButton;
    ImageButton photoTabButton;
    ImageButton videoTabButton;
    private RelativeLayout bottomBar;
    private RelativeLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    private ImageButton deleteButton;
    private ImageButton shareButton;
    private ImageButton barButton;
    /**
     * Set to true on the UI thread when a thumbnail pass has merged its results. The adapters read
     * thumbnailCache only while it is true. loadVideosByChannel starts a new pass only while it is
     * false, so every reload that should make new thumbnails clears it first.
     */
    private boolean thumbnailsLoaded = false;
    /**
     * A copy of videoChannelDirs taken just before a thumbnail thread starts. It is replaced,
     * never changed in place, so a running pass keeps the list it began with. volatile makes the
     * newest reference visible to the worker.
     */
    private volatile List<String> thumbnailChannelDirs = new ArrayList<>();
    /**
     * Chooses what ok() deletes. It is true when the dialog came from a long press on one item, so
     * pendingDeleteFile is deleted. It is false when the dialog came from the delete button, so
     * the current selection is deleted.
     */
    private boolean pendingDelete = false;
    private File pendingDeleteFile;
    ListView listView;
    /**
     * Used only as a monitor for the one-second wait in ok() when a deleted recording still
     * exists.
     */
    private Object lock = new Object();
    /**
     * Picks the layout ChListAdapter builds for each day: PHOTO gives a grid with tap-to-select,
     * VIDEO gives a list with checkboxes. The data is the same in both modes.
     */
    private enum ViewMode { PHOTO, VIDEO }
    private boolean loading = false;
    /**
     * The gallery opens in PHOTO mode, which matches the highlighted photo tab set in onCreate.
     */
    private NewsGridViewGalleryActivity.ViewMode viewMode = NewsGridViewGalleryActivity.ViewMode.PHOTO;
    private ChListAdapter channelAdapter;

    /**
     * Day key in the form "yyyy/MM/dd", cut from the file name, mapped to the paths of that day.
     * getKeys replaces each list with one ordered by the number at the end of the name.
     */
    private HashMap<String, List<String>> dateToPaths;
    /**
     * The keys of dateToPaths, newest day first. A ChListAdapter row position is an index into
     * this list.
     */
    private List<String> dateKeys;
    /**
     * Every image path followed by every video path, rebuilt from the per-channel maps on each
     * rebuildChannelMap.
     */
    private List<String> allPaths;
    private List<String> tempList = new ArrayList<String>();

    /**
     * Scratch list for one channel, filled by setImagesPath. Its content is copied out before the
     * next channel clears it.
     */
    final List<String> currentImages = new ArrayList<>( 1 );
    /**
     * Sorted names of the image channel folders. A position in this list is the key used in
     * imagesByChannel and imageChecksByChannel.
     */
    private List<String> imageChannelDirs = new ArrayList<>( 1 );
    /**
     * Sorted names of the video channel folders. It is indexed the same way for videosByChannel
     * and copied for each thumbnail pass.
     */
    private List<String> videoChannelDirs = new ArrayList<>( 1 );
    /**
     * Scratch list of VideoFile objects for one channel, filled by loadVideoFiles.
     */
    private List<VideoFile> currentVideos = new ArrayList<>( 1 );
    /**
     * One false per entry of currentImages, cleared and refilled with it.
     */
    private List<Boolean> imageChecks = new ArrayList<Boolean>();
    /**
     * One false per entry of currentVideos, cleared and refilled with it.
     */
    private List<Boolean> videoChecks = new ArrayList<Boolean>();

    /**
     * Channel index mapped to that channel's image paths, newest name first, as copied from
     * currentImages.
     */
    private HashMap<Integer, List<String>> imagesByChannel = new HashMap<>();
    /**
     * Key is the index in videoChannelDirs. Thumbnail results are matched to each VideoFile by path
     * on the UI thread.
     */
    private HashMap<Integer, List<VideoFile>> videosByChannel = new HashMap<>();
    /**
     * Filled next to imagesByChannel with one false per file of that channel.
     */
    private HashMap<Integer, List<Boolean>> imageChecksByChannel = new HashMap<>();
    /**
     * Filled next to videosByChannel with one false per file of that channel.
     */
    private HashMap<Integer, List<Boolean>> videoChecksByChannel = new HashMap<>();

    /**
     * Video path mapped to its thumbnail. It only grows, through putAll on the UI thread, and a
     * value can be null when no thumbnail could be made; the adapters treat null like a missing
     * entry.
     */
    private HashMap<String, Bitmap> thumbnailCache = new HashMap<>();
    /**
     * Path mapped to its checked state for grid selection. The adapters unbox checkedMap.get(path)
     * straight into a condition, so every path they draw needs an entry.
     */
    private HashMap<String, Boolean> checkedMap;

    /**
     * Midnight time in milliseconds of each day key, in the default time zone, sorted ascending by
     * getKeys.
     */
    List<Long> dateMillis = new ArrayList<>();

    /**
     * Paths ticked through the list rows' checkboxes in VIDEO mode. The VIDEO-mode share and
     * delete actions read this list.
     */
    private List<String> selectedItems = new ArrayList<>();
    /**
     * Paths selected by tapping grid cells in PHOTO mode. It is changed together with checkedMap
     * so that it holds exactly the paths marked true there.
     */
    private List<String> selectedPaths = new ArrayList<>();

    /**
     * Reads the two roots, loads all lists, starts the first thumbnail pass and binds the day
     * list. checkedMap is built after rebuildChannelMap because it needs allPaths, and the adapter
     * is created last because its getCount reads dateToPaths.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions( ActionBar.DISPLAY_SHOW_CUSTOM );
        actionBar.setCustomView( R.layout.gride_view_titlebar );

        TextView titleText = (TextView) findViewById( R.id.bar_text );
        this.editButton = ( Button ) findViewById( R.id.bar_right_btn );
        this.barButton = (ImageButton) findViewById( R.id.bar_btn );

        // The extras bundle must be present and hold both path keys; a missing key gives a null
        // root.
        Bundle bundle = getIntent().getExtras();
        this.imagesPath = bundle.getString( "images_path" );
        this.videosPath = bundle.getString( "videos_path" );

        LogUtil.d(">>>imagesPath:" + imagesPath);
        LogUtil.d(">>>videosPath:" + videosPath);

        this.editButton.setText( R.string.txt_edit );
        this.editButton.setTextColor( Color.WHITE );
        this.editButton.setOnClickListener( this.editClickListener );

        setContentView( R.layout.newsgridviewgalleryactivity );

        this.bottomBar = ( RelativeLayout ) findViewById( R.id.gridview_bottom );
        this.emptyLayout = ( RelativeLayout ) findViewById( R.id.layoutNull );
        this.emptyImage = ( ImageView ) findViewById(R.id.imgNull);
        this.emptyText = ( TextView ) findViewById(R.id.txtNull);

        this.deleteButton = ( ImageButton ) findViewById( R.id.gridview_btn_delete );
        this.deleteButton.setOnClickListener( this.deleteClickListener );

        this.shareButton = (ImageButton) findViewById( R.id.gridview_btn_share );
        this.shareButton.setOnClickListener( this.shareClickListener );

        // The listener is static, so it is set again before each dialog is shown elsewhere in the
        // activity.
        Custom_OkCancle_Dialog.SetDialogListener( this );

        // Works on currentImages, the scratch list of the channel most recently passed to
        // setImagesPath.
        removeCorruptImage();

        loadImageChannels( imagesPath );
        loadVideoChannels( videosPath );

        // Fills imagesByChannel for every folder found by loadImageChannels.
        loadImagesByChannel();
        // Besides filling videosByChannel, this starts the first thumbnail pass, because
        // thumbnailsLoaded is still false.
        loadVideosByChannel();

        // Produces allPaths, dateToPaths and dateKeys, which the loop below and ChListAdapter both
        // read.
        rebuildChannelMap();
        
        photoTabButton = ( ImageButton ) findViewById( R.id.bar_btn_photo );
        videoTabButton = ( ImageButton ) findViewById( R.id.bar_btn_video );

        photoTabButton.setBackgroundResource( R.drawable.bg_ablum_lattice_h );

        photoTabButton.setOnClickListener( tabClickListener );
        videoTabButton.setOnClickListener( tabClickListener );

        // Asks the runtime for a collection; Android may ignore the request.
        System.gc();

        checkedMap = new HashMap<>();

        // Every path starts unchecked, which meets the adapters' need for an entry per drawn path.
        for ( int i = 0; i < allPaths.size(); i++) {
            checkedMap.put(allPaths.get(i), false);
        }

        channelAdapter = new ChListAdapter( this );

        listView = (ListView) findViewById(R.id.list_ch);
        listView.setAdapter( channelAdapter );

        boolean hasItem = false;

        // Groups are made only from existing paths, so the placeholder shows exactly when no day
        // has any file.
        for ( Map.Entry<String, List<String>> entry : dateToPaths.entrySet() ) {
            List<String> lists = entry.getValue();
            if ( lists.size() != 0 ) {
                hasItem = true;
                break;
            }
        }

        if ( hasItem ) {
            listView.setVisibility( View.VISIBLE );
            emptyLayout.setVisibility( View.GONE );
        } else {
            listView.setVisibility( View.GONE );
            emptyLayout.setVisibility( View.VISIBLE );
            emptyImage.setBackgroundResource( R.drawable.ic_noimage );
            emptyText.setText(getText(R.string.txt_no_photos));
        }

        if (channelAdapter != null) {
            channelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Toggles edit mode. Entering slides the bar in and, in PHOTO mode, clears selectedItems.
     * Leaving slides the bar out and unchecks every checkedMap entry. In PHOTO mode leaving also
     * empties both selection lists, while in VIDEO mode selectedItems keeps its entries.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v )
        {
            if ( !editMode ) {
                if ( viewMode == ViewMode.PHOTO ) {
                    selectedItems.clear();
                }

                bottomBar.startAnimation( AnimationUtils.loadAnimation( NewsGridViewGalleryActivity.this, R.anim.bottombar_slide_show ) );
                bottomBar.setVisibility( View.VISIBLE );
                editButton.setText( getString( R.string.cancel ) );
                editMode = true;
            } else {
                bottomBar.startAnimation( AnimationUtils.loadAnimation( NewsGridViewGalleryActivity.this, R.anim.bottombar_slide_hide ) );
                bottomBar.setVisibility( View.GONE );
                editButton.setText( R.string.txt_edit );
                editMode = false;

                if ( viewMode == ViewMode.VIDEO ) {
                    // Putting a key that is already present only replaces its value, so changing
                    // the map inside this entry loop does not break the iteration.
                    for ( Map.Entry<String, Boolean> entry : checkedMap.entrySet() ) {
                        String path = entry.getKey();
                        Boolean checked = entry.getValue();

                        checkedMap.put( path, false );
                    }
                } else {
                    selectedItems.clear();
                    selectedPaths.clear();

                    for ( int i = 0; i < allPaths.size(); i++ ) {
                        checkedMap.put( allPaths.get(i), false  );
                    }
                }
            }

            // ChListAdapter builds fresh rows on each refresh, so the list rows pick up the new
            // checkbox visibility and the grid cells redraw their check marks.
            channelAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Tab changes are ignored during edit mode, so a selection made in one layout is never carried
     * into the other.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v )
        {
            if ( !editMode ) {
                switch ( v.getId() ) {
                    case R.id.bar_btn_photo:
                        viewMode = ViewMode.PHOTO;
                        updateTabState();
                        break;

                    case R.id.bar_btn_video:
                        viewMode = ViewMode.VIDEO;
                        updateTabState();
                        break;

                    default: break;
                }
            }
        }
    };

    /**
     * Switches tab backgrounds, shows the list or the placeholder, and refreshes. The refresh
     * alone changes the layout, because ChListAdapter reads viewMode when it builds each row. Only
     * the PHOTO branch runs removeCorruptImage.
     */
    private void updateTabState() {
        if ( viewMode == ViewMode.VIDEO ) {
            photoTabButton.setBackgroundResource( R.drawable.bg_ablum_lattice_n );
            videoTabButton.setBackgroundResource( R.drawable.bg_ablum_list_h );

            boolean hasItem = false;

            // Same emptiness test as in onCreate; dateToPaths is not reloaded here, so both tabs
            // reach the same answer.
            for ( Map.Entry<String, List<String>> entry : dateToPaths.entrySet() ) {
                List<String> lists = entry.getValue();
                if ( lists.size() != 0 ) {
                    hasItem = true;
                    break;
                }
            }

            if ( hasItem ) {
                listView.setVisibility( View.VISIBLE );
                emptyLayout.setVisibility( View.GONE );
            } else {
                listView.setVisibility( View.GONE );
                emptyLayout.setVisibility( View.VISIBLE );
                emptyImage.setBackgroundResource( R.drawable.ic_noimage );
                emptyText.setText(getText(R.string.txt_no_photos));
            }

            channelAdapter.notifyDataSetChanged();
        } else {
            videoTabButton.setBackgroundResource( R.drawable.btn_video );
            photoTabButton.setBackgroundResource( R.drawable.bg_ablum_lattice_h );

            removeCorruptImage();

            boolean hasItem = false;

            for ( Map.Entry<String, List<String>> entry : dateToPaths.entrySet() ) {
                List<String> lists = entry.getValue();
                if ( lists.size() != 0 ) {
                    hasItem = true;
                    break;
                }
            }

            if ( hasItem ) {
                listView.setVisibility( View.VISIBLE );
                emptyLayout.setVisibility( View.GONE );
            } else {
                listView.setVisibility( View.GONE );
                emptyLayout.setVisibility( View.VISIBLE );
                emptyImage.setBackgroundResource( R.drawable.ic_noimage );
                emptyText.setText(getText(R.string.txt_no_photos));
            }

            channelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Validates the selection for the current mode before asking for confirmation. PHOTO mode
     * counts selectedPaths, VIDEO mode counts selectedItems. An empty selection gets a plain
     * notice. Otherwise a confirmation is shown with pendingDelete cleared, so ok() deletes the
     * whole selection rather than any file left from an earlier long press.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v )
        {
            if ( viewMode == ViewMode.PHOTO ) {
                if ( selectedPaths.size() == 0 ) {
                    Custom_Ok_Dialog dialog = new Custom_Ok_Dialog( NewsGridViewGalleryActivity.this,
                            getText(R.string.tips_check_unknown).toString(),
                            getText(R.string.ok).toString(),
                            1 );

                    dialog.setCanceledOnTouchOutside( false );
                    dialog.getWindow().setWindowAnimations( R.style.setting_dailog_animstyle );
                    dialog.show();
                } else {
                    Custom_OkCancle_Dialog dia = new Custom_OkCancle_Dialog( NewsGridViewGalleryActivity.this,
                            getText( R.string.dlgAreYouSureToDeleteThisSnapshot ).toString() );
                    dia.setCanceledOnTouchOutside( true );
                    // Set again because the listener is static and may have been replaced since
                    // onCreate.
                    Custom_OkCancle_Dialog.SetDialogListener( NewsGridViewGalleryActivity.this );
                    dia.getWindow().setWindowAnimations( R.style.setting_dailog_animstyle );
                    dia.show();
                    pendingDelete = false;
                }
            } else {
                if ( selectedItems.size() == 0 ) {
                    Custom_Ok_Dialog dia = new Custom_Ok_Dialog( NewsGridViewGalleryActivity.this,
                            getText(R.string.tips_check_unknown).toString(),
                            getText( R.string.ok).toString(),
                            1 );
                    dia.setCanceledOnTouchOutside( false );
                    dia.getWindow().setWindowAnimations( R.style.setting_dailog_animstyle );
                    dia.show();
                } else {
                    Custom_OkCancle_Dialog dia = new Custom_OkCancle_Dialog( NewsGridViewGalleryActivity.this,
                            getText( R.string.dlgAreYouSureToDeleteThisRecord ).toString() );
                    dia.setCanceledOnTouchOutside( true );
                    Custom_OkCancle_Dialog.SetDialogListener( NewsGridViewGalleryActivity.this );
                    dia.getWindow().setWindowAnimations( R.style.setting_dailog_animstyle );
                    dia.show();
                    pendingDelete = false;
                }
            }
        }
    };

    /**
     * Shares the selection as images or as videos, never both. PHOTO mode takes the true entries
     * of checkedMap, VIDEO mode takes selectedItems. The empty and mixed cases return early,
     * leaving edit mode and the bar as they are. Only a real share reaches the refresh at the end,
     * which hides the bar and leaves edit mode.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v )
        {
            // After this the adapters show the plain video background until a thumbnail pass sets
            // the flag again. A new pass is started straight away.
            thumbnailsLoaded = false;
            // This also rebuilds videosByChannel from disk, creating new VideoFile objects that
            // the finished pass will fill.
            loadVideosByChannel();

            if ( viewMode == ViewMode.PHOTO ) {

                List<String> imgs = new ArrayList<>();
                List<String> videos = new ArrayList<>();

                for ( Map.Entry<String, Boolean> entry : checkedMap.entrySet() ) {
                    String path = entry.getKey();
                    Boolean checked = entry.getValue();

                    if ( checked ) {
                        // The suffix test is case sensitive, so "A.JPG" lands in videos, and so
                        // does any other file that does not end in ".jpg".
                        if ( path.endsWith( ".jpg" ) ) {
                            imgs.add( path );
                        } else {
                            videos.add( path );
                        }
                    }
                }

                // Nothing checked: show a notice and stop.
                if ( imgs.size() == 0 && videos.size() == 0 ) {
                    Custom_Ok_Dialog dialog = new Custom_Ok_Dialog( NewsGridViewGalleryActivity.this,
                            getText( R.string.tips_check_unknown ).toString(),
                            getText( R.string.ok ).toString(),
                            1 );

                    dialog.setCanceledOnTouchOutside( false );
                    dialog.getWindow().setWindowAnimations( R.style.setting_dailog_animstyle );
                    dialog.show();
                    return;
                } else if ( imgs.size() > 0 && videos.size() > 0 ) {
                    Toast.makeText( NewsGridViewGalleryActivity.this,
                            getString( R.string.do_not_share_phone_video_together ),
                            Toast.LENGTH_LONG ).show();
                    return;
                } else {
                    // After the two early returns exactly one kind is present, so exactly one of
                    // these two calls runs.
                    if ( imgs.size() > 0 && videos.size() == 0 ) {
                        ImageAndVideoShare.sendMultiple( NewsGridViewGalleryActivity.this,
                                "image",
                                "title",
                                "hello,share my photo",
                                imgs,
                                "image/*" );
                    }

                    if ( videos.size() > 0 && imgs.size() == 0 ) {
                        ImageAndVideoShare.sendMultiple( NewsGridViewGalleryActivity.this,
                                "video",
                                "title",
                                "hello,share my video",
                                videos,
                                "video/*" );
                    }

                    boolean hasItem = false;

                    for ( Map.Entry<String, List<String>> entry : dateToPaths.entrySet() ) {
                        List<String> lists = entry.getValue();
                        if ( lists.size() != 0 ) {
                            hasItem = true;
                            break;
                        }
                    }

                    if ( hasItem ) {
                        listView.setVisibility( View.VISIBLE );
                        emptyLayout.setVisibility( View.GONE );
                    } else {
                        listView.setVisibility( View.GONE );
                        emptyLayout.setVisibility( View.VISIBLE );
                        emptyImage.setBackgroundResource( R.drawable.ic_noimage );
                        emptyText.setText(getText(R.string.txt_no_photos));
                    }
                }
            } else {
                List<String> imgs = new ArrayList<>();
                List<String> videos = new ArrayList<>();

                // In VIDEO mode the choice comes from the checkbox list, not from checkedMap.
                for ( int i = 0; i < selectedItems.size(); i++ ) {
                    if ( selectedItems.get( i ).endsWith( ".jpg" ) ) {
                        imgs.add( selectedItems.get( i ) );
                    } else {
                        videos.add( selectedItems.get( i ) );
                    }
                }

                if ( imgs.size() == 0 && videos.size() == 0 ) {
                    Custom_Ok_Dialog dialog = new Custom_Ok_Dialog( NewsGridViewGalleryActivity.this,
                            getText( R.string.tips_check_unknown).toString(),
                            getText( R.string.ok ).toString(),
                            1 );

                    dialog.setCanceledOnTouchOutside( false );
                    dialog.getWindow().setWindowAnimations( R.style.setting_dailog_animstyle );
                    dialog.show();
                    return;
                } else if ( imgs.size() > 0 && videos.size() > 0 ) {
                    Toast.makeText( NewsGridViewGalleryActivity.this,
                            getString( R.string.do_not_share_phone_video_together ),
                            Toast.LENGTH_LONG ).show();
                    return;
                } else {
                    if ( imgs.size() > 0 && videos.size() == 0 ) {
                        ImageAndVideoShare.sendMultiple( NewsGridViewGalleryActivity.this,
                                "image",
                                "title",
                                "hello,share my photo",
                                imgs,
                                "image/*" );
                    }

                    if ( videos.size() > 0 && imgs.size() == 0 ) {
                        ImageAndVideoShare.sendMultiple( NewsGridViewGalleryActivity.this,
                                "video",
                                "title",
                                "hello,share my video",
                                videos,
                                "video/*" );
                    }

                    boolean hasItem = false;

                    for ( Map.Entry<String, List<String>> entry : dateToPaths.entrySet() ) {
                        List<String> lists = entry.getValue();
                        if ( lists.size() != 0 ) {
                            hasItem = true;
                            break;
                        }
                    }

                    if ( hasItem ) {
                        listView.setVisibility( View.VISIBLE );
                        emptyLayout.setVisibility( View.GONE );
                    } else {
                        listView.setVisibility( View.GONE );
                        emptyLayout.setVisibility( View.VISIBLE );
                        emptyImage.setBackgroundResource( R.drawable.ic_noimage );
                        emptyText.setText(getText(R.string.txt_no_photos));
                    }
                }
            }

            // A refresh redraws rows with thumbnailsLoaded now false, so video cells show the
            // plain background until the new pass finishes.
            channelAdapter.notifyDataSetChanged();

            bottomBar.startAnimation( AnimationUtils.loadAnimation( NewsGridViewGalleryActivity.this,
                    R.anim.bottombar_slide_hide ) );
            bottomBar.setVisibility( View.GONE );
            editButton.setText( R.string.txt_edit );
            editMode = false;
        }
    };

    /**
     * Flattens both per-channel maps into allPaths and groups them by the day read from each file
     * name, then calls getKeys to order each day and the list of days. The file name is the part
     * after the last "/". If its first "_" field is "IMG", the second field holds the date,
     * otherwise the first does. The first eight characters of that field are read as yyyyMMdd, so
     * a shorter field throws StringIndexOutOfBoundsException.
     */
    private void rebuildChannelMap() {
        // New lists are created so that adapters built from the old ones are not changed
        // underneath them.
        allPaths = new ArrayList<>();
        allPaths.clear();

        for ( Map.Entry<Integer, List<String>> entry : imagesByChannel.entrySet() ) {
            List<String> lists = entry.getValue();

            for ( String path : lists ) {
                allPaths.add( path );
            }
        }

        for ( Map.Entry<Integer, List<VideoFile>> entry : videosByChannel.entrySet() ) {
            List<VideoFile> lists = entry.getValue();

            for ( VideoFile file : lists ) {
                allPaths.add( file.getPath() );
            }
        }

        dateToPaths = new HashMap<>();
        dateToPaths.clear();

        for ( String pt : allPaths ) {
            String name = pt;
            String[] nm = name.split( "/" );

            int len = nm.length;

            // The last "/" segment is the file name; a path ending in "/" would give an empty name
            // here.
            String image = nm[len - 1];

            String[] imageName = image.split( "_" );

            String year = null;
            String month = null;
            String day = null;

            // Example: the name "IMG_yyyyMMdd_..." gives the key "yyyy/MM/dd" from field 1, and
            // "yyyyMMdd_HHmm..._n.mp4" gives the same key from field 0.
            if ( imageName[ 0 ].equalsIgnoreCase( "IMG" ) ) {
                year = imageName[ 1 ].substring( 0, 4 );
                month = imageName[ 1 ].substring( 4, 6 );
                day = imageName[ 1 ].substring( 6, 8 );
            } else {
                year = imageName[ 0 ].substring( 0, 4 );
                month = imageName[ 0 ].substring( 4, 6 );
                day = imageName[ 0 ].substring( 6, 8 );
            }

            StringBuffer sb = new StringBuffer();
            sb.append( year ).append( "/" ).append( month ).append( "/" ).append( day );

            // The first path of a day creates its list, and later paths of that day are appended
            // in allPaths order.
            if ( !dateToPaths.containsKey( sb.toString() ) ) {
                List<String> lists = new ArrayList<>();
                lists.add( pt );
                dateToPaths.put( sb.toString(), lists );
            } else {
                dateToPaths.get( sb.toString() ).add( pt );
            }
        }

        // sort keys

        getKeys();
    }

    /**
     * Lists the root and keeps the directories whose names start with "CH", sorted by name. The
     * sort compares strings, so "CH10" comes before "CH2". If the root is missing or cannot be
     * read, listFiles returns null and the list stays empty, because it is cleared first.
     */
    private void loadImageChannels( String imgDir ) {
        imageChannelDirs.clear();

        File file = new File( imgDir );
        File[] fs = file.listFiles();

        // Logs every entry found under the root, including files that are skipped below.
        for ( int i = 0; fs != null && i < fs.length; i++ ) {
            LogUtil.d(">>>filesByChannels:" + i + " " + fs[i]);
        }

        if ( fs != null ) {
            if ( fs.length > 0 ) {
                for ( File f : fs ) {
                    if ( f.isDirectory() ) {
                        if ( f.getName().startsWith( "CH" ) ) {
                            imageChannelDirs.add(f.getName() );
                        }
                    }
                }
            }

            Collections.sort( imageChannelDirs );
        }
    }

    /**
     * For each channel index, fills the scratch lists through setImagesPath and then stores copies
     * under that index. The copies matter: the next iteration clears currentImages, and without
     * them every entry of the map would end up pointing to the last channel's list.
     */
    private void loadImagesByChannel() {
        for ( int i = 0; i < imageChannelDirs.size(); i++ ) {
            // The folder path is built from the imagesPath field, not from an argument, so the
            // root must be set first.
            String imagePath = imagesPath + "/" + imageChannelDirs.get( i );
            LogUtil.d(">>>>imgPath:" + imagePath);
            setImagesPath( imagePath );

            List<String> files = new ArrayList<>();
            files.addAll( currentImages );

            imagesByChannel.put( i, files );

            List<Boolean> checks = new ArrayList<>();
            checks.addAll( imageChecks );

            imageChecksByChannel.put( i, checks );
        }
    }

    /**
     * Fills currentImages with every entry name in the folder, files and subfolders alike, with no
     * extension filter. Names are sorted ascending and then reversed, so names ending "_1" and
     * "_2" come out "_2" first. imageChecks is not reversed, but it holds only false values, so
     * its order does not matter. A missing folder leaves both lists empty.
     */
    public final synchronized void setImagesPath( String directory ) {
        currentImages.clear();
        imageChecks.clear();

        String[] images = new File( directory ).list();

        if ( images != null && images.length > 0 ) {
            Arrays.sort( images );

            for ( String img : images ) {
                currentImages.add( directory + "/" + img );
                imageChecks.add(false);
            }

            Collections.reverse( currentImages );
        }
    }

    /**
     * Same filtering and string sort as loadImageChannels, applied to the video root.
     */
    private void loadVideoChannels( String videoDir ) {
        videoChannelDirs.clear();

        File file = new File( videoDir );
        File[] fs = file.listFiles();

        if ( fs != null ) {
            if ( fs.length > 0 ) {
                for ( File f : fs ) {
                    if ( f.isDirectory() ) {
                        if ( f.getName().startsWith( "CH" ) ) {
                            videoChannelDirs.add( f.getName() );
                        }
                    }
                }
            }

            Collections.sort( videoChannelDirs );
        }
    }
    
    /**
     * Loads file lists for each video channel, then starts the thumbnail thread if thumbnails are
     * not already loaded. The thread is created first but started only after videosByChannel is
     * filled, with its own copy of the channel folder list.
     */
    private void loadVideosByChannel() {
        // The thread is only created here; it starts further down, after the per-channel lists are
        // filled.
        Thread thread = new Thread( new Runnable() {
            @Override
            public void run() {
                generateVideoThumbnails( videosPath );
            }
        } );

        // Same copy pattern as for images, so each channel keeps its own VideoFile list after the
        // scratch list is cleared.
        for ( int i = 0; i < videoChannelDirs.size(); i++ ) {
            String path = videosPath + "/" + videoChannelDirs.get( i );
            loadVideoFiles( path );

            List<VideoFile> files = new ArrayList<>();
            files.addAll( currentVideos );

            videosByChannel.put( i, files );

            List<Boolean> checks = new ArrayList<>();
            checks.addAll( videoChecks );

            videoChecksByChannel.put( i, checks );
        }

        // When a pass has already finished and the flag has not been cleared, no new thread starts
        // and the cached thumbnails stay in use.
        if ( !thumbnailsLoaded ) {
            // The worker gets a snapshot of the folder names, so later reloads of videoChannelDirs
            // do not change the list it is walking.
            thumbnailChannelDirs = new ArrayList<>( videoChannelDirs );
            thread.start();
        }
    }

    /**
     * Creates a new VideoFile for each entry in the folder, in ascending name order; unlike
     * images, the order is not reversed. The objects are new on every call, so thumbnails and
     * durations are missing from them until the next pass merges its results by path.
     */
    private void loadVideoFiles( final String parent ) {
        currentVideos.clear();
        videoChecks.clear();

        String[] videos = new File( parent ).list();

        if ( videos != null && videos.length > 0 ) {
            Arrays.sort( videos );

            for ( String video : videos ) {
                VideoFile file = new VideoFile();

                file.setPath( parent + "/" + video );
                file.setName( video );

                currentVideos.add( file );
                videoChecks.add( false );
            }
        }
    }

    /**
     * Runs on a worker thread. It lists each channel again from the folder list copied when the
     * pass started, collects the results locally, and hands them to the UI thread, which matches
     * them to videosByChannel by path.
     */
    private void generateVideoThumbnails( String dir ) {
        // The volatile field is read once, so the whole pass uses one consistent folder list.
        final List<String> channelDirs = thumbnailChannelDirs;
        final HashMap<String, Bitmap> thumbs = new HashMap<>();
        final HashMap<String, String> durations = new HashMap<>();

        for ( int i = 0; i < channelDirs.size(); i++ ) {
            String path = dir + "/" + channelDirs.get(i);

            String[] paths = new File( path ).list();

            if ( paths != null && paths.length > 0 ) {
                Arrays.sort(paths);

                int k = 0;
                for (String pt : paths) {
                    // Kind 1 asks for a mini-size frame. The call may return null, and the null is
                    // still stored, so the adapters fall back to the plain background.
                    Bitmap b = ThumbnailUtils.createVideoThumbnail(dir + "/" +
                            channelDirs.get(i) + "/" + pt, 1);

                    // The key is built exactly as loadVideoFiles builds VideoFile paths, so the
                    // UI-thread merge can match them by string.
                    thumbs.put( dir + "/" + channelDirs.get( i )  + "/" + pt, b);

                    Uri vid = Uri.fromFile( new File( dir + "/" + channelDirs.get( i ) + "/" + pt ) );
                    // MediaPlayer.create returns null when the file cannot be opened, and then no
                    // duration is recorded for that path.
                    MediaPlayer mp = MediaPlayer.create( this, vid );

                    if ( mp != null ) {
                        // The duration is formatted as total minutes and seconds, so 125000 ms
                        // shows as "02:05" and 3725000 ms as "62:05".
                        int seconds = mp.getDuration() / 1000;
                        durations.put( dir + "/" + channelDirs.get( i ) + "/" + pt,
                                String.format( Locale.US, "%02d:%02d", seconds / 60, seconds % 60 ) );
                        // Releases the player straight away, since it was created only to read the
                        // duration.
                        mp.release();
                    }

                    k++;
                }
            }
        }

        // The results are handed to the UI thread in one step, so the shared cache, the VideoFile
        // objects and the flag are only ever written on the main thread.
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                thumbnailCache.putAll( thumbs );

                // Only files still present in videosByChannel receive values; results for files
                // removed since the pass began are kept in the cache but not attached to any
                // object.
                for ( List<VideoFile> files : videosByChannel.values() ) {
                    for ( VideoFile file : files ) {
                        if ( thumbs.containsKey( file.getPath() ) ) {
                            file.setImage( thumbs.get( file.getPath() ) );
                        }
                        if ( durations.containsKey( file.getPath() ) ) {
                            file.setDuration( durations.get( file.getPath() ) );
                        }
                    }
                }

                // Set before the refresh, so the adapters built by that refresh draw the cached
                // thumbnails.
                thumbnailsLoaded = true;
                channelAdapter.notifyDataSetChanged();
            }
        } );
    }

    /**
     * Shows one day's paths as grid cells. A path ending in "jpg" becomes a photo cell with a
     * decoded thumbnail; any other path becomes a video cell that uses the thumbnail cache. Taps
     * open a viewer or, in edit mode, toggle checkedMap and selectedPaths. A long press asks to
     * delete that single file.
     */
    public class MyGridViewAdapter extends BaseAdapter
    {
        private LayoutInflater inflater = null;

        private Context context = null;
        private List<String> paths = null;
        /**
         * The day's image paths, passed to the pager so that swiping stays within the photos of
         * that day.
         */
        private List<String> jpgPaths = new ArrayList<String>();

        boolean initialized = false;

        public MyGridViewAdapter( Context context, List<String> paths )
        {
            inflater = LayoutInflater.from( context );
            this.context = context;
            this.paths = paths;

            for ( int i = 0; i < this.paths.size(); i++ ) {
                if ( this.paths.get( i ).endsWith( "jpg" ) ) {
                    jpgPaths.add( this.paths.get( i ) );
                }
            }
        }

        @Override
        public int getCount()
        {
            return paths.size();
        }

        @Override
        public Object getItem( int position )
        {
            return null;
        }

        @Override
        public long getItemId( int position )
        {
            return position;
        }

        @Override
        public View getView( final int position, View convertView, ViewGroup parent )
        {
            // A cell is built only when no view is passed in; a view passed in is returned as it
            // is.
            if ( convertView == null ) {

                // A wrapping layout holds the inflated cell, so it can be returned as convertView
                // and carry the holder tag.
                convertView = new RelativeLayout(context);
                ViewHolder holder = new ViewHolder();


                if ( paths.get( position ).endsWith( "jpg" ) ) {

                    View vw = inflater.inflate(R.layout.gridview_photo_item, null);

                    ((RelativeLayout) convertView).addView( vw );

                    holder.del_check_img = (RelativeLayout) convertView.findViewById(R.id.video_image_check);
                    holder.txt_time = (TextView) convertView.findViewById(R.id.text_time);
                    holder.photo_thumb_img = (ImageView) convertView.findViewById(R.id.video_image);
                    holder.txt_time.setText( getTime( paths.get( position ) ) );

                    if ( holder.photo_thumb_img != null ) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes at a quarter of the width and height, about one sixteenth of the
                        // pixels, which is enough for a grid cell.
                        options.inSampleSize = 4;
                        Bitmap bitmap = BitmapFactory.decodeFile( paths.get( position ), options );

                        if ( bitmap == null ) {
                            // If this file cannot be decoded, the last decodable file in the day
                            // is shown in its place. If none decode, bitmap stays null and no
                            // thumbnail is set.
                            for ( int i = getCount() - 1; i >= 0; i-- ) {
                                bitmap = BitmapFactory.decodeFile( paths.get( i ), options );

                                if ( bitmap != null ) {
                                    break;
                                }
                            }
                        }

                        if ( bitmap != null ) {
                            // Crops a centred square as tall as the image. For a 1280 by 720
                            // decode the left edge is (1280 - 720) / 2 = 280, giving 720 by 720.
                            // This needs the width to be at least the height, because a narrower
                            // image gives a negative left edge, which createBitmap rejects.
                            int size = bitmap.getHeight();

                            bitmap = Bitmap.createBitmap( bitmap, ( bitmap.getWidth() - size ) / 2, 0, size, size );
                            BitmapDrawable drawable = new BitmapDrawable( getResources(), bitmap );
                            holder.photo_thumb_img.setBackground( drawable );
                        }

                        holder.photo_thumb_img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!editMode) {
                                    openImagePager( paths.get( position ), jpgPaths );
                                } else {
                                    // The map and the list are updated together, so selectedPaths
                                    // holds exactly the paths marked true.
                                    if ( !checkedMap.get( paths.get( position ) ) ) {
                                        checkedMap.put( paths.get( position ), true );
                                        selectedPaths.add( paths.get( position ) );
                                    } else {
                                        checkedMap.put( paths.get( position ), false );
                                        selectedPaths.remove( paths.get( position ) );
                                    }

                                    // The whole day list is refreshed so that the new check
                                    // overlay shows.
                                    channelAdapter.notifyDataSetChanged();
                                }
                            }
                        });

                        // A long press works in and out of edit mode. It targets one file,
                        // independent of the current selection.
                        holder.photo_thumb_img.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                Custom_OkCancle_Dialog dia = new Custom_OkCancle_Dialog(
                                        NewsGridViewGalleryActivity.this,
                                        getText( R.string.dlgAreYouSureToDeleteThisSnapshot ).toString() );

                                Custom_OkCancle_Dialog.SetDialogListener( NewsGridViewGalleryActivity.this );

                                dia.setCanceledOnTouchOutside( true );
                                dia.getWindow().setWindowAnimations( R.style.setting_dailog_animstyle );
                                dia.show();
                                // Marks the dialog as a single-file delete; ok() runs only later,
                                // when its button is tapped, so pendingDeleteFile is set by then.
                                pendingDelete = true;

                                pendingDeleteFile = new File( paths.get( position ) );
                                return true;
                            }
                        });

                        convertView.setTag( holder );

                    } else {
                        holder = ( ViewHolder ) convertView.getTag();
                    }

                    // The overlay shows when the path is checked; the map entry must exist because
                    // it is unboxed.
                    if ( checkedMap.get( paths.get( position ) ) ) {
                        holder.del_check_img.setVisibility( View.VISIBLE );
                    } else {
                        holder.del_check_img.setVisibility( View.GONE );
                    }
                } else {

                    View vw = inflater.inflate(R.layout.gridview_videos_item, null);

                    ((RelativeLayout) convertView).addView(vw);

                    holder.txt_time = (TextView) convertView.findViewById(R.id.text_time);
                    holder.photo_thumb_img = (ImageView) convertView.findViewById(R.id.video_image);
                    holder.del_check_img = (RelativeLayout) convertView.findViewById(R.id.video_image_check);
                    holder.txt_time.setText(getTime(paths.get(position)));

                    if ( holder != null ) {
                        // The cache is used only after a pass has finished, so a thumbnail from an
                        // older pass is not shown while a new one is running.
                        if ( thumbnailsLoaded ) {
                            if ( thumbnailCache.get( paths.get( position ) ) != null ) {
                                Bitmap bitmap = thumbnailCache.get( paths.get( position ) );
                                int size = bitmap.getHeight();
                                // Same centre-square crop as for photos, applied to the cached
                                // frame.
                                bitmap = Bitmap.createBitmap( bitmap, ( bitmap.getWidth() - size ) / 2 , 0, size, size );
                                BitmapDrawable drawable = new BitmapDrawable( getResources(), bitmap );
                                holder.photo_thumb_img.setBackground( drawable );
                            } else {
                                holder.photo_thumb_img.setBackgroundResource( R.color.video_bg );
                            }
                        } else {
                            holder.photo_thumb_img.setBackgroundResource( R.color.video_bg );
                        }

                        holder.photo_thumb_img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!editMode) {
                                    // The player gets the whole day's list, images included,
                                    // together with the tapped index and the list size.
                                    Intent intent = new Intent(NewsGridViewGalleryActivity.this,
                                            LocalPlaybackActivity.class);

                                    int size = paths.size();

                                    Bundle bundle = new Bundle();
                                    // The list comes from order(), which returns an ArrayList, so
                                    // this cast succeeds.
                                    bundle.putStringArrayList("videos", (ArrayList<String>) paths);
                                    bundle.putInt("position", position);
                                    bundle.putInt("size", size);
                                    intent.putExtras(bundle);

                                    // Request code 200 is the one onActivityResult checks before
                                    // it reloads.
                                    startActivityForResult(intent, 200);
                                } else {
                                    if (!checkedMap.get(paths.get(position))) {
                                        checkedMap.put(paths.get(position), true);
                                        selectedPaths.add(paths.get(position));
                                    } else {
                                        checkedMap.put(paths.get(position), false);
                                        selectedPaths.remove(paths.get(position));
                                    }

                                    channelAdapter.notifyDataSetChanged();

                                    for (Map.Entry<String, Boolean> entry : checkedMap.entrySet()) {
                                        String path = entry.getKey();
                                        Boolean checked = entry.getValue();
                                    }
                                }
                            }
                        });

                        holder.photo_thumb_img.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                Custom_OkCancle_Dialog dia = new Custom_OkCancle_Dialog(
                                        NewsGridViewGalleryActivity.this,
                                        getText(R.string.dlgAreYouSureToDeleteThisRecord).toString());

                                Custom_OkCancle_Dialog.SetDialogListener(NewsGridViewGalleryActivity.this);

                                dia.setCanceledOnTouchOutside(true);
                                dia.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                                dia.show();
                                pendingDelete = true;

                                pendingDeleteFile = new File(paths.get(position));
                                return true;
                            }
                        });

                        if (checkedMap.get(paths.get(position))) {
                            holder.del_check_img.setVisibility(View.VISIBLE);
                        } else {
                            holder.del_check_img.setVisibility(View.GONE);
                        }
                    }
                }
            }

            return convertView;
        }

        /**
         * References to the three views of a grid cell; del_check_img is the overlay shown while
         * the path is checked.
         */
        public final class ViewHolder
        {
            public TextView txt_time;
            public ImageView photo_thumb_img;
            public RelativeLayout del_check_img;
        }
    }


    /**
     * Shows one day's paths as list rows with a checkbox. The checkbox is visible only in edit
     * mode and toggles the path in selectedItems. Photo rows decode their own thumbnail; video
     * rows use the thumbnail cache. A tap outside edit mode opens the viewer or the player, and a
     * long press asks to delete that single file.
     */
    public class MyListViewAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private Context context;
        private List<String> paths = null;
        private List<String> jpgPaths = new ArrayList<String>();

        public MyListViewAdapter( Context context, List<String> lists ) {
            inflater = LayoutInflater.from( context );
            this.context = context;
            this.paths = lists;

            for ( int i = 0; i < this.paths.size(); i++ ) {
                String name = this.paths.get( i );

                // The suffix test is "jpg" here but ".jpg" in getView, so a name ending in "jpg"
                // without the dot joins the pager list yet is drawn as a video row.
                if ( this.paths.get( i ).endsWith( "jpg" ) ) {
                    jpgPaths.add( name );
                }
            }
        }

        public int getCount()
        {
            return paths.size();
        }

        public Object getItem( int position )
        {
            return null;
        }

        public long getItemId( int position )
        {
            return position;
        }

        @Override
        public View getView( final int position, View convertView, ViewGroup parent )
        {
            ViewHolder holder;

            if ( convertView == null ) {
                holder = new ViewHolder();

                // Every row is inflated fresh when no view is passed in, so its checkbox
                // visibility reflects editMode at the moment the row is built.
                if ( paths.get( position ).endsWith( ".jpg" ) ) {
                    convertView = inflater.inflate(R.layout.image_video_listview_item, null);

                    holder.check_box = (CheckBox) convertView.findViewById(R.id.check_box);

                    // INVISIBLE keeps the checkbox's space, so the row layout does not shift when
                    // edit mode changes.
                    if ( !editMode ) {
                        holder.check_box.setVisibility( View.INVISIBLE );
                    } else {
                        holder.check_box.setVisibility( View.VISIBLE );
                    }

                    holder.photo_thumb_img = (ImageView) convertView.findViewById(R.id.image_view);
                    holder.txt_time = (TextView) convertView.findViewById(R.id.text_image_video_time);
                    holder.video_play = (ImageView) convertView.findViewById(R.id.video_play);
                    holder.txt_time.setText( getTime( paths.get( position) ));
                    // The play marker is hidden only for photos; video rows keep whatever
                    // visibility the layout gives it.
                    holder.video_play.setVisibility( View.GONE );

                    if ( holder.photo_thumb_img != null ) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;
                        Bitmap bitmap = BitmapFactory.decodeFile( paths.get( position ), options );

                        // If this file cannot be decoded, the last decodable file of the day is
                        // shown instead, scanning from the end; if none decodes, no thumbnail is
                        // set.
                        if ( bitmap == null ) {
                            for ( int i = getCount() - 1; i >=0; i-- ) {
                                bitmap = BitmapFactory.decodeFile( paths.get( i ), options );

                                if ( bitmap != null ) {
                                    break;
                                }
                            }
                        }

                        if ( bitmap != null ) {
                            int size = bitmap.getHeight();
                            bitmap = Bitmap.createBitmap( bitmap, ( bitmap.getWidth() - size ) / 2, 0, size, size );

                            BitmapDrawable drawable = new BitmapDrawable( getResources(), bitmap );
                            holder.photo_thumb_img.setBackground( drawable );
                        }

                        // Toggling a checkbox changes only selectedItems; neither checkedMap nor
                        // the view is refreshed.
                        holder.check_box.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if ( !selectedItems.contains( paths.get( position) ) ) {
                                    selectedItems.add( paths.get( position ) );
                                } else {
                                    selectedItems.remove( paths.get( position ));
                                }
                            }
                        });

                        // Restores the tick from selectedItems, since the row was just inflated.
                        if ( selectedItems.contains( paths.get( position ) ) ) {
                            holder.check_box.setChecked( true );
                        } else {
                            holder.check_box.setChecked( false );
                        }

                        holder.photo_thumb_img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // In edit mode a tap on the image does nothing; selection goes
                                // only through the checkbox.
                                if ( !editMode ) {
                                    openImagePager( paths.get( position ), jpgPaths );
                                }
                            }
                        });

                        holder.photo_thumb_img.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                Custom_OkCancle_Dialog dia = new Custom_OkCancle_Dialog(
                                        NewsGridViewGalleryActivity.this,
                                        getText(R.string.dlgAreYouSureToDeleteThisSnapshot).toString()
                                );

                                Custom_OkCancle_Dialog.SetDialogListener( NewsGridViewGalleryActivity.this );

                                dia.setCanceledOnTouchOutside( true );
                                dia.getWindow().setWindowAnimations( R.style.setting_dailog_animstyle );
                                dia.show();
                                pendingDelete = true;

                                pendingDeleteFile = new File( paths.get( position ) );
                                return true;
                            }
                        });

                        convertView.setTag( holder );
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                } else {
                    convertView = inflater.inflate(R.layout.image_video_listview_item, null);

                    holder.check_box = (CheckBox) convertView.findViewById(R.id.check_box);

                    if ( !editMode ) {
                        holder.check_box.setVisibility(View.INVISIBLE);
                    } else {
                        holder.check_box.setVisibility(View.VISIBLE);
                    }

                    holder.photo_thumb_img = (ImageView) convertView.findViewById(R.id.image_view);
                    holder.txt_time = (TextView) convertView.findViewById(R.id.text_image_video_time);
                    holder.txt_time.setText( getTime( paths.get( position ) ) );

                    if ( holder != null ) {
                        // Same cache rule as the grid: a stored thumbnail is shown only after a
                        // finished pass, and a plain colour otherwise.
                        if ( thumbnailsLoaded ) {
                            if ( thumbnailCache.get( paths.get( position ) ) != null ) {
                                Bitmap bitmap = thumbnailCache.get( paths.get( position ) );
                                int size = bitmap.getHeight();
                                bitmap = Bitmap.createBitmap( bitmap, ( bitmap.getWidth() - size ) / 2 , 0, size, size );
                                BitmapDrawable drawable = new BitmapDrawable( getResources(), bitmap );
                                holder.photo_thumb_img.setBackground( drawable );
                            } else {
                                holder.photo_thumb_img.setBackgroundResource( R.color.video_bg );
                            }
                        } else {
                            holder.photo_thumb_img.setBackgroundResource( R.color.video_bg );
                        }

                        holder.check_box.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if ( !selectedItems.contains( paths.get( position ) ) ) {
                                    selectedItems.add( paths.get( position ) );
                                } else {
                                    selectedItems.remove( paths.get( position ) );
                                }
                            }
                        });

                        if ( selectedItems.contains( paths.get( position ) ) ) {
                            holder.check_box.setChecked( true );
                        } else {
                            holder.check_box.setChecked( false );
                        }

                        holder.photo_thumb_img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if ( !editMode ) {
                                    // Same hand-off as in the grid: the whole day's list, the
                                    // index and the size, with request code 200.
                                    Intent intent = new Intent( NewsGridViewGalleryActivity.this, LocalPlaybackActivity.class );
                                    int size = paths.size();

                                    Bundle bundle = new Bundle();
                                    bundle.putStringArrayList( "videos", (ArrayList<String>) paths );
                                    bundle.putInt( "position", position );
                                    bundle.putInt( "size", size );
                                    intent.putExtras( bundle );

                                    startActivityForResult( intent, 200 );
                                }
                            }
                        });

                        holder.photo_thumb_img.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                Custom_OkCancle_Dialog dia = new Custom_OkCancle_Dialog(
                                        NewsGridViewGalleryActivity.this,
                                        getText(R.string.dlgAreYouSureToDeleteThisRecord).toString()
                                );

                                Custom_OkCancle_Dialog.SetDialogListener( NewsGridViewGalleryActivity.this );

                                dia.setCanceledOnTouchOutside( true );
                                dia.getWindow().setWindowAnimations( R.style.setting_dailog_animstyle );
                                dia.show();
                                pendingDelete = true;

                                pendingDeleteFile = new File( paths.get( position ) );
                                return true;
                            }
                        });
                    }
                }
            }

            return convertView;
        }

        public final class ViewHolder {
            public ImageView photo_thumb_img;
            public TextView txt_time;
            public CheckBox check_box;
            public ImageView video_play;
        }
    }

    /**
     * Builds one row per day from dateKeys and dateToPaths, creating a fresh nested grid or list
     * adapter each time. Because of this, every notifyDataSetChanged rebuilds every cell and picks
     * up editMode, thumbnailsLoaded and the selection state.
     */
    public class ChListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        public ChListAdapter( Context context ) {
            this.inflater = LayoutInflater.from( context );
            this.context = context;
        }

        /**
         * The row count is the number of distinct days, which rebuildChannelMap and getKeys keep
         * equal to the size of dateKeys.
         */
        public int getCount() {
            for ( Map.Entry<String, List<String>> entry : dateToPaths.entrySet() ) {
                String key = entry.getKey();
                List<String> lists = entry.getValue();
            }

            return dateToPaths.size();
        }

        public Object getItem( int position )
        {
            return null;
        }

        public long getItemId( int position )
        {
            return position;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent )
        {
            // Any view passed in is ignored and a new row is built every time.
            convertView = new RelativeLayout( context );
            ViewHolder holder = new ViewHolder();

            if ( holder != null ) {
                if ( viewMode == ViewMode.PHOTO ) {
                    View vw = inflater.inflate(R.layout.listview_gallery_channel, null);
                    // The padding is given in pixels, not density-independent units.
                    vw.setPadding( 8, 8, 8, 8);
                    ((RelativeLayout) convertView).addView( vw );

                    holder.txtCh = (TextView) convertView.findViewById( R.id.txtChannel );
                    holder.gridview = (GridView) convertView.findViewById( R.id.gridview );
                    // The day text is the raw "yyyy/MM/dd" key.
                    holder.txtCh.setText( dateKeys.get( position ) );

                    MyGridViewAdapter adapter = new MyGridViewAdapter( NewsGridViewGalleryActivity.this,
                            dateToPaths.get( dateKeys.get( position ) ) );

                    // Giving each inner grid its row position as an id makes the ids differ
                    // between rows.
                    holder.gridview.setId( position );
                    holder.gridview.setAdapter( adapter );
                } else {
                    // In VIDEO mode the wrapper is dropped and the inflated row itself is
                    // returned.
                    convertView = inflater.inflate(R.layout.listview_item, null);
                    holder.txt_name = (TextView) convertView.findViewById( R.id.txt_name );
                    holder.list_view = (ListView) convertView.findViewById( R.id.list_view );
                    holder.txt_name.setText( dateKeys.get( position ) );

                    MyListViewAdapter adapter = new MyListViewAdapter( NewsGridViewGalleryActivity.this,
                            dateToPaths.get( dateKeys.get( position ) ) );
                    holder.list_view.setAdapter( adapter );

                    Utility.setListViewHeightBasedOnChildren( holder.list_view );
                }
            }

            return convertView;
        }

        public final class ViewHolder {
            public TextView txtCh;
            public TextView txt_name;
            public GridView gridview;
            public ListView list_view;
        }
    }

    /**
     * Orders each day's paths through order(), then orders the day keys newest first. Each key is
     * parsed as a yyyy-MM-dd date in the default time zone and turned into milliseconds. The times
     * are sorted ascending, and the list is read backwards and formatted back into "yyyy/MM/dd"
     * keys. A key that fails to parse is logged and left out of dateKeys.
     */
    public void getKeys() {
        dateKeys = new ArrayList<>();
        dateKeys.clear();

        for (Map.Entry<String, List<String>> entry : dateToPaths.entrySet()) {
            String key = entry.getKey();
            List<String> list = entry.getValue();
            List<String> l = order( list );
            // Putting a key that is already present only replaces its value, so the entry loop is
            // not disturbed.
            dateToPaths.put(key, l);
            dateKeys.add(key);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        dateMillis.clear();

        for ( String key : dateKeys ) {
            String[] nums = key.split( "/" );
            String year = nums[ 0 ];
            String month = nums[ 1 ];
            String day = nums[ 2 ];

            String date = year + "-" + month + "-" + day;

            try {
                Date dt = sdf.parse( date );
                long timeStamp = dt.getTime();
                dateMillis.add( timeStamp );
            } catch ( ParseException e ) {
                e.printStackTrace();
            }
        }

        Collections.sort( dateMillis );

        dateKeys.clear();

        for ( int i = dateMillis.size() - 1; i >= 0; i-- ) {
            // The pattern pads month and day to two digits, so a valid key formats back to the
            // same string that rebuildChannelMap cut from the name and still finds its group.
            String date = sdf.format( new Date( dateMillis.get( i ) ) );
            String[] nums = date.split( "-" );

            date = nums[ 0 ] + "/" + nums[ 1 ] + "/" + nums[ 2 ];
            dateKeys.add( date );
        }
    }

    /**
     * Sorts paths by the number after the last "_" and before the first ".", highest first.
     * "x_12.jpg" comes before "x_3.mp4". A part that is not a number throws NumberFormatException.
     * Paths with the same number are all kept.
     */
    public List<String> order( List<String> paths ) {
        List<String> l = new ArrayList<>();

        List<Integer> arr = new ArrayList<>();
        // Paths with the same number share one bucket, so a duplicate number does not overwrite an
        // earlier path.
        HashMap<Integer, List<String>> hm = new HashMap<>();

        for ( String name : paths ) {
            String[] nums1 = name.split( "_" );
            int size = nums1.length;

            String str = nums1[ size - 1 ];
            // The dot is escaped because split takes a regular expression, in which a bare "."
            // matches any character.
            String[] nums2 = str.split( "\\." );

            str = nums2[ 0 ];

            int pos = Integer.parseInt( nums2[ 0 ] );

            arr.add( pos );
            if ( !hm.containsKey( pos ) ) {
                hm.put( pos, new ArrayList<String>() );
            }
            hm.get( pos ).add( name );
        }

        Collections.sort( arr );

        for ( int i = arr.size() -1; i >= 0; i-- ) {
            // arr holds one entry per path, duplicates included, so each step takes the next path
            // from that number's bucket. Example: "a_3.jpg", "b_12.mp4", "c_3.mp4" give arr [3, 3,
            // 12], read from the end as b, a, c; equal numbers keep their input order.
            l.add( hm.get( arr.get( i ) ).remove( 0 ) );
        }

        return l;
    }

    /**
     * Decodes every path in currentImages at full size and drops the ones that fail. The
     * iterator's remove avoids a ConcurrentModificationException. Only the scratch list changes;
     * the lists already copied into imagesByChannel are separate objects.
     */
    public final void removeCorruptImage() {
        Iterator<String> iter = currentImages.iterator();

        while ( iter.hasNext() ) {
            String pt = iter.next();
            Bitmap b = BitmapFactory.decodeFile( pt );

            if ( b == null ) {
                iter.remove();
            }
        }
    }

    /**
     * Turns a "yyyy/MM/dd" key into "Month dayth year". The day keeps its leading zero and always
     * gets "th", so month "03" and day "05" give "March 05th" followed by the year. A month
     * outside 1 to 12 leaves the word "null".
     */
    public String convert( String date ) {
        String[] nums = date.split( "/" );
        String year = nums[0];
        String month = nums[1];
        String day = nums[2];

        String nummonth = null;

        if ( Integer.parseInt( month ) == 1 ) {
            nummonth = "January";
        } else if ( Integer.parseInt( month ) == 2 ) {
            nummonth = "February";
        } else if ( Integer.parseInt( month ) == 3 ) {
            nummonth = "March";
        } else if ( Integer.parseInt( month ) == 4 ) {
            nummonth = "April";
        } else if ( Integer.parseInt( month ) == 5 ) {
            nummonth = "May";
        } else if ( Integer.parseInt( month ) == 6 ) {
            nummonth = "June";
        } else if ( Integer.parseInt( month ) == 7 ) {
            nummonth = "July";
        } else if ( Integer.parseInt( month ) == 8 ) {
            nummonth = "August";
        } else if ( Integer.parseInt( month ) == 9 ) {
            nummonth = "September";
        } else if ( Integer.parseInt( month ) == 10 ) {
            nummonth = "October";
        } else if ( Integer.parseInt( month ) == 11 ) {
            nummonth = "November";
        } else if ( Integer.parseInt( month ) == 12 ) {
            nummonth = "December";
        }

        StringBuffer sb = new StringBuffer();
        sb.append( nummonth ).append( " " ).append( day + "th" ).append( " " ).append( year );

        return sb.toString();
    }

    /**
     * Reads HHmm from the second "_" field, or the third when the name starts with "IMG". "1430"
     * gives "2:30PM", "0905" gives "9:05AM", and noon "1200" gives "12:00PM".
     */
    public String getTime( String path ) {
        String[] temp = path.split( "/" );
        int length = temp.length;
        temp = temp[ length - 1 ].split( "_" );

        String hr = null;
        String min = null;

        if ( temp[ 0 ].equalsIgnoreCase( "IMG" ) ) {
            hr = temp[ 2 ].substring( 0, 2 );
            min = temp[ 2 ].substring( 2, 4 );
        } else {
            hr = temp[ 1 ].substring( 0, 2 );
            min = temp[ 1 ].substring( 2, 4 );
        }

        int hour = Integer.parseInt( hr );
        String state = "AM";

        // Hours 12 to 23 become PM and drop by 12, so "1430" gives 2 and "1200" gives 0 before the
        // step below.
        if ( hour >= 12 ) {
            hour -= 12;
            state = "PM";
        }

        // Hour 0 shows as 12, so "0015" gives "12:15AM" and noon gives "12:00PM"; minutes keep
        // their two digits while the hour is not padded.
        if ( hour == 0 ) {
            hour = 12;
        }

        StringBuffer sb = new StringBuffer();
        sb.append( hour ).append( ":" ).append( min ).append( state );

        return sb.toString();
    }

    /**
     * The dialog's confirm callback. It clears thumbnailsLoaded so the reload below starts a new
     * thumbnail pass. There are four paths: a single file from a long press, or the selection,
     * each in PHOTO or VIDEO mode. runOnUiThread runs the block at once when already on the main
     * thread and posts it otherwise.
     */
    @Override
    public void ok() {
        thumbnailsLoaded = false;

        if ( pendingDelete ) {
            if ( viewMode == ViewMode.PHOTO ) {
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        // The file recorded by the last long press; the return value of delete is
                        // not checked.
                        pendingDeleteFile.delete();

                        // Only the per-channel file lists are reloaded here; the channel folder
                        // lists stay as last read.
                        loadImagesByChannel();
                        loadVideosByChannel();
                        rebuildChannelMap();

                        boolean hasItem = false;

                        for ( Map.Entry<String, List<String>> entry : dateToPaths.entrySet() ) {
                            List<String> lists = entry.getValue();
                            if ( lists.size() != 0 ) {
                                hasItem = true;
                                break;
                            }
                        }

                        if ( hasItem ) {
                            listView.setVisibility( View.VISIBLE );
                            emptyLayout.setVisibility( View.GONE );
                        } else {
                            listView.setVisibility( View.GONE );
                            emptyLayout.setVisibility( View.VISIBLE );
                            emptyImage.setBackgroundResource( R.drawable.ic_noimage );
                            emptyText.setText(getText(R.string.txt_no_photos));
                        }

                        channelAdapter.notifyDataSetChanged();
                    }
                } );
            } else {
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        File file = pendingDeleteFile;
                        file.delete();

                        // If the recording is still there after delete, this waits up to one
                        // second on lock. Nothing in this class calls notify on it, so the wait
                        // lasts the full second unless the thread is interrupted.
                        if ( file.exists() ) {
                            synchronized ( lock ) {
                                try {
                                    lock.wait( 1000 );
                                } catch ( InterruptedException e ) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        loadImagesByChannel();
                        loadVideosByChannel();
                        rebuildChannelMap();

                        boolean hasItem = false;

                        for ( Map.Entry<String, List<String>> entry : dateToPaths.entrySet() ) {
                            List<String> lists = entry.getValue();
                            if ( lists.size() != 0 ) {
                                hasItem = true;
                                break;
                            }
                        }

                        if ( hasItem ) {
                            listView.setVisibility( View.VISIBLE );
                            emptyLayout.setVisibility( View.GONE );
                        } else {
                            listView.setVisibility( View.GONE );
                            emptyLayout.setVisibility( View.VISIBLE );
                            emptyImage.setBackgroundResource( R.drawable.ic_noimage );
                            emptyText.setText( getText( R.string.txt_no_photos ) );
                        }

                        channelAdapter.notifyDataSetChanged();
                    }
                } );
            }
        } else {
            if ( viewMode == ViewMode.PHOTO ) {
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {

                        // Each selected path is deleted and unchecked in checkedMap before the
                        // list is cleared, so later redraws show no check for it.
                        if ( selectedPaths.size() != 0 ) {
                            for ( int i = 0; i < selectedPaths.size(); i++ ) {
                                File f = new File( selectedPaths.get( i ) );
                                f.delete();
                                checkedMap.put( selectedPaths.get( i ), false );
                            }
                        }
                        selectedPaths.clear();

                        // The selection paths re-read the channel folder lists as well, so folders
                        // added or removed on disk are picked up.
                        loadImageChannels( imagesPath );
                        loadVideoChannels( videosPath );

                        loadImagesByChannel();
                        loadVideosByChannel();
                        rebuildChannelMap();

                        boolean hasItem = false;

                        for ( Map.Entry<String, List<String>> entry : dateToPaths.entrySet() ) {
                            List<String> lists = entry.getValue();
                            if ( lists.size() != 0 ) {
                                hasItem = true;
                                break;
                            }
                        }

                        if ( hasItem ) {
                            listView.setVisibility( View.VISIBLE );
                            emptyLayout.setVisibility( View.GONE );
                        } else {
                            listView.setVisibility( View.GONE );
                            emptyLayout.setVisibility( View.VISIBLE );
                            emptyImage.setBackgroundResource( R.drawable.ic_noimage );
                            emptyText.setText( getText( R.string.txt_no_photos ) );
                        }

                        // A delete from the bar ends edit mode, just as a completed share does.
                        bottomBar.startAnimation( AnimationUtils.loadAnimation( NewsGridViewGalleryActivity.this, R.anim.bottombar_slide_hide ) );
                        bottomBar.setVisibility( View.GONE );
                        editButton.setText( R.string.txt_edit );
                        editMode = false;

                        channelAdapter.notifyDataSetChanged();
                    }
                } );
            } else {
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        // Deletes every path ticked through the list checkboxes.
                        if ( selectedItems.size() != 0 ) {
                            for ( int i = 0; i < selectedItems.size(); i++ ) {
                                File f = new File( selectedItems.get( i ) );
                                f.delete();
                            }
                        }

                        loadImageChannels( imagesPath );
                        loadVideoChannels( videosPath );

                        loadImagesByChannel();
                        loadVideosByChannel();
                        rebuildChannelMap();

                        boolean hasItem = false;

                        for ( Map.Entry<String, List<String>> entry : dateToPaths.entrySet() ) {
                            String key = entry.getKey();
                            List<String> lists = entry.getValue();
                            if ( lists.size() != 0 ) {
                                hasItem = true;
                                break;
                            }
                        }

                        if ( hasItem ) {
                            listView.setVisibility( View.VISIBLE );
                            emptyLayout.setVisibility( View.GONE );
                        } else {
                            listView.setVisibility( View.GONE );
                            emptyLayout.setVisibility( View.VISIBLE );
                            emptyImage.setBackgroundResource( R.drawable.ic_noimage );
                            emptyText.setText( getText( R.string.txt_no_photos ) );
                        }

                        bottomBar.startAnimation( AnimationUtils.loadAnimation( NewsGridViewGalleryActivity.this, R.anim.bottombar_slide_hide ) );
                        bottomBar.setVisibility( View.GONE );
                        editButton.setText( R.string.txt_edit );
                        editMode = false;

                        channelAdapter.notifyDataSetChanged();
                    }
                } );
            }
        }
    }

    /**
     * Dismissing the dialog changes nothing; the selection and any recorded long-press file are
     * kept.
     */
    @Override
    public void cancel() {

    }

    /**
     * Opens the pager with the day's image paths and the tapped path, sent as "image_index", under
     * request code 200.
     */
    private void openImagePager( String path, List<String> paths ) {
        Intent intent = new Intent( NewsGridViewGalleryActivity.this, ImagePagerActivity.class );
        // The cast succeeds because jpgPaths is created as an ArrayList.
        intent.putStringArrayListExtra("image_urls", (ArrayList<String>) paths);
        intent.putExtra( "image_index", path );

        startActivityForResult( intent, 200 );
    }

    /**
     * Reloads everything only for request 200 with result code 500; any other result is ignored.
     * In VIDEO mode thumbnailsLoaded is cleared first, so a new pass starts. In PHOTO mode it is
     * left as it is, so the cached thumbnails are reused when a pass has already finished.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );

        if( requestCode == 200 && resultCode == 500 )
        {
            if ( viewMode == ViewMode.PHOTO ) {
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        loadImageChannels( imagesPath );
                        loadVideoChannels( videosPath );

                        // Videos are loaded before images here; the order is free because
                        // rebuildChannelMap reads both maps only after both are filled.
                        loadVideosByChannel();
                        loadImagesByChannel();

                        rebuildChannelMap();

                        boolean hasItem = false;

                        for ( Map.Entry<String, List<String>> entry : dateToPaths.entrySet() ) {
                            List<String> lists = entry.getValue();
                            if ( lists.size() != 0 ) {
                                hasItem = true;
                                break;
                            }
                        }

                        if ( hasItem ) {
                            listView.setVisibility( View.VISIBLE );
                            emptyLayout.setVisibility( View.GONE );
                        } else {
                            listView.setVisibility( View.GONE );
                            emptyLayout.setVisibility( View.VISIBLE );
                            emptyImage.setBackgroundResource( R.drawable.ic_noimage );
                            emptyText.setText( getText( R.string.txt_no_photos ) );
                        }

                        channelAdapter.notifyDataSetChanged();
                    }
                } );
            } else {
                // Cleared outside the posted block so that loadVideosByChannel, running inside it,
                // sees false and starts a new thread.
                thumbnailsLoaded = false;
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        loadImageChannels( imagesPath );
                        loadVideoChannels( videosPath );

                        loadVideosByChannel();
                        loadImagesByChannel();

                        rebuildChannelMap();

                        boolean hasItem = false;

                        for ( Map.Entry<String, List<String>> entry : dateToPaths.entrySet() ) {
                            List<String> lists = entry.getValue();
                            if ( lists.size() != 0 ) {
                                hasItem = true;
                                break;
                            }
                        }

                        if ( hasItem ) {
                            listView.setVisibility( View.VISIBLE );
                            emptyLayout.setVisibility( View.GONE );
                        } else {
                            listView.setVisibility( View.GONE );
                            emptyLayout.setVisibility( View.VISIBLE );
                            emptyImage.setBackgroundResource( R.drawable.ic_noimage );
                            emptyText.setText( getText( R.string.txt_no_photos ) );
                        }

                        channelAdapter.notifyDataSetChanged();
                    }
                } );
            }
        }
    }
}
