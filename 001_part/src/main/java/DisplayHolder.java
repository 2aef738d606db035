import javax.microedition.lcdui.Displayable;

/**
 * Instance of this class is to hold a GUI component
 * that can be displayed at any time 
 *
 */
public class DisplayHolder {

    /**
     * Single shared holder; the constructor is private so this is the only instance.
     */
    public static final DisplayHolder INSTANCE = new DisplayHolder();
    
    private Displayable displayable;
    
    private DisplayHolder() {
    }

    /**
     * Replaces any earlier component; null is stored as given.
     */
    public void setDisplayable(Displayable displayable) {
        this.displayable = displayable;
    }

    public Displayable getDisplayable() {
        return displayable;
    }

}
