/*
 * Shows a small dialog with a centred title label above an OK button, taking every text from
 * BackgroundCfg.resources. The constructor builds it hidden, so the caller decides when to show
 * it. The OK button and the window's close box both lead to dispose. The dialog is its own action
 * and window listener, and passes each event to a handler method after checking the event source.
 */
import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class BGAboutDialog extends Dialog implements ActionListener, WindowListener {
    public BGAboutDialog(Frame parent, boolean modal) {
        super(parent, modal);

        //{{INIT_CONTROLS
        setLayout(new BorderLayout(0, 0));
        // The dialog stays hidden while its controls are added; showing it is left to the caller,
        // as MessageDialog does after changing the label.
        setVisible(false);
        setSize(300, 100);
        label1 = new java.awt.Label(BackgroundCfg.resources.getString("MainTitleStr"), Label.CENTER);
        add("Center", label1);
        OKBtn = new java.awt.Button();
        OKBtn.setLabel(BackgroundCfg.resources.getString("OKStr"));
        add("South", OKBtn);
        //}}

        //{{REGISTER_LISTENERS
        setTitle(BackgroundCfg.resources.getString("AboutTitleStr"));
        addWindowListener(this);
        OKBtn.addActionListener(this);
        //}}
    }

    //{{DECLARE_CONTROLS
    java.awt.Label label1;
    /**
     * These fields are package-visible, so subclasses can set the label text and tests can find
     * the button to click.
     */
    java.awt.Button OKBtn;
    //}}

    void BGAboutDialog_WindowClosing(WindowEvent event) {
        dispose();
    }

    void OKBtn_Action(ActionEvent event) {
        dispose();
    }

    //{{DECLARE_LISTENERS

    public void actionPerformed(ActionEvent event) {
        // OKBtn is the only component this constructor registers, so any other source is ignored.
        if (event.getSource() == OKBtn) OKBtn_Action(event);
    }

    public void windowClosing(WindowEvent event) {
        if (event.getSource() == this)
            BGAboutDialog_WindowClosing(event);
    }

    public void windowActivated(WindowEvent event) {
    }

    public void windowClosed(WindowEvent event) {
    }

    public void windowDeactivated(WindowEvent event) {
    }

    public void windowDeiconified(WindowEvent event) {
    }

    public void windowIconified(WindowEvent event) {
    }

    public void windowOpened(WindowEvent event) {
    }

    //}}
}
