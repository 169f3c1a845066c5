import java.awt.Frame;

/* A modal box with a message and an OK button; it shows itself, as its callers expect. */
public class MessageDialog extends BGAboutDialog {
    public MessageDialog(Frame parent, String message) {
        super(parent, true);
        setTitle(BackgroundCfg.resources.getString("MainTitleStr"));
        label1.setText(message);
        // Shown modal, so the constructor does not return until the box is closed.
        show();
    }
}
