/*
 * Serializable holder for a video file's path, name, duration text and thumbnail Bitmap, each
 * written by its setter and read back by the matching getter.
 */
package com.tutk.P2PCam264.object;

import android.graphics.Bitmap;

import java.io.Serializable;

public class VideoFile implements Serializable {
    /**
     * Every field starts null until its setter runs; getters return the stored reference
     * unchanged.
     */
    private String path;
    private String name;
    private String duration;
    private Bitmap image;

    public void setPath(String p)
    {
        path = p;
    }

    public void setName(String n)
    {
        name = n;
    }

    public void setImage(Bitmap i)
    {
        image = i;
    }

    public void setDuration(String d)
    {
        duration = d;
    }

    public String getPath()
    {
        return path;
    }

    public String getName()
    {
        return name;
    }

    public Bitmap getImage()
    {
        return image;
    }

    public String getDuration()
    {
        return duration;
    }
}
