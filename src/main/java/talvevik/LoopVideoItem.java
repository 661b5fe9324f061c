/*
 * Pairs a name string with a parameter string in public mutable fields.
 */
package talvevik;

public class LoopVideoItem {
    public String lvName;
    public String lvParams;

    public LoopVideoItem(String lvName, String lvParams) {
        this.lvName = lvName;
        this.lvParams = lvParams;
    }
}
