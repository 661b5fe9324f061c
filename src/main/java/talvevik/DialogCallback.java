/*
 * Callback with one method per choice: confirm and cancel.
 */
package talvevik;

public interface DialogCallback
{
    public void onSureClick();

    public void onCancelClick();
}
