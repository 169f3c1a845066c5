/*
 * Lets a user pick a background image from the pixmaps directory, try it out and save it. The
 * constructor builds the window from resource bundle strings, reads the saved image name from the
 * config file and lists every file in the pixmaps directory except the background file,
 * preselecting the saved name. Test runs the load command on the selection; OK also copies the
 * selection over the background file, records its name and exits. Cancel, Exit and closing the
 * window reload the background file and exit. main stops at once if OneInstance reports a running
 * instance.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

public class BackgroundCfg extends Frame implements ActionListener, WindowListener {
    /**
     * Every label, path part, file name and command string is looked up here for the default
     * locale, so each key used below must exist in the bundle or getString throws.
     */
    static ResourceBundle resources = ResourceBundle.getBundle("BackgroundCfg", Locale.getDefault());

    public BackgroundCfg() {
        //{{INIT_CONTROLS
        setLayout(new BorderLayout(0, 0));
        setVisible(false);
        // The 205 height is the list's 182 plus the 23 of the button row; addNotify later grows
        // the frame by the real insets.
        setSize(insets().left + insets().right + 236, insets().top + insets().bottom + 205);
        list1 = new java.awt.List(0, false);
        list1.setBounds(insets().left, insets().top, 236, 182);
        add("Center", list1);
        panel1 = new java.awt.Panel();
        // With one fixed row, GridLayout derives the column count from the three buttons and gives
        // each an equal width, so the setBounds values on the buttons are replaced when the panel
        // lays out.
        panel1.setLayout(new GridLayout(1, 1, 0, 0));
        panel1.setBounds(insets().left, insets().top + 182, 236, 23);
        add("South", panel1);
        OKBtn = new java.awt.Button();
        OKBtn.setLabel(resources.getString("OKStr"));
        OKBtn.setBounds(0, 0, 236, 23);
        OKBtn.setBackground(Color.lightGray);
        panel1.add(OKBtn);
        TestBtn = new java.awt.Button();
        TestBtn.setLabel(resources.getString("TestStr"));
        TestBtn.setBounds(78, 0, 118, 23);
        TestBtn.setBackground(Color.lightGray);
        panel1.add(TestBtn);
        CancelBtn = new java.awt.Button();
        CancelBtn.setLabel(resources.getString("CancelStr"));
        CancelBtn.setBounds(156, 0, 78, 23);
        CancelBtn.setBackground(Color.lightGray);
        panel1.add(CancelBtn);
        //}}

        //{{INIT_MENUS
        mainMenuBar = new java.awt.MenuBar();
        menu1 = new java.awt.Menu(resources.getString("FileStr"));
        miExit = new java.awt.MenuItem(resources.getString("ExitStr"));
        menu1.add(miExit);
        mainMenuBar.add(menu1);
        menu3 = new java.awt.Menu(resources.getString("HelpStr"));
        miAbout = new java.awt.MenuItem(resources.getString("AboutStr"));
        menu3.add(miAbout);
        mainMenuBar.add(menu3);
        setMenuBar(mainMenuBar);
        //}}

        //{{REGISTER_LISTENERS
        setTitle(resources.getString("MainTitleStr"));
        addWindowListener(this);
        OKBtn.addActionListener(this);
        TestBtn.addActionListener(this);
        CancelBtn.addActionListener(this);
        miExit.addActionListener(this);
        miAbout.addActionListener(this);
        //}}

        /* The NWGFX base directory comes from a system property,
	 * falling back to a default directory when it is not set.
	 */

        nwgfxdir = System.getProperty(resources.getString("JavaHomeStr"), resources.getString("JavaDirStr"));
        // The separator is appended only when missing, so a property value of "a" and one of "a/"
        // both yield "a/" before the nwgfx part is added.
        if (!nwgfxdir.endsWith(File.separator)) nwgfxdir += File.separator;
        nwgfxdir += resources.getString("NwgfxStr");
        pixmapdir = nwgfxdir + File.separator + resources.getString("PixmapsStr");

        try {
            // A single read takes at most 300 bytes; the unfilled part of the buffer stays zero,
            // and trim strips those zero chars along with any trailing newline.
            FileInputStream f = new FileInputStream(nwgfxdir + File.separator + resources.getString("BgconfigStr"));
            byte[] buf = new byte[300];
            f.read(buf);
            oldimage = new String(buf);
            oldimage = oldimage.trim();
        } catch (Exception e) {
            // Any failure, including a missing config file, means there is no saved choice, so the
            // list starts with nothing selected.
            oldimage = "";
        }
        currentimage = oldimage;

        //Get list of entries in PIXMAPS
        String[] list = new File(pixmapdir).list();
        for (int i = 0; i < list.length; i++) {
            // The background file is the target that OK copies onto, so it is not offered as a
            // choice.
            if (!list[i].equals(resources.getString("BackgroundXpmStr")))
                list1.add(list[i]);
        }

        //find currently selected image, if any
        for (int i = 0; i < list1.getItemCount(); i++) {
            // If no entry matches the saved name, nothing is selected and OK or Test will ask for
            // a selection.
            if (list1.getItem(i).equals(currentimage)) {
                list1.select(i);
            }
        }
    }

    public synchronized void show() {
        // Place the frame at a fixed position before showing it.
        move(50, 50);

        super.show();
    }

    static public void main(String args[]) {
        // Only allow one of these to run.
        OneInstance MyOne = new OneInstance();

        // Exits with status 0 before any window is built when another instance is reported.
        if (MyOne.IsInstanceRunning("BackgroundCfg")) System.exit(0);

        (new BackgroundCfg()).show();
    }

    /**
     * The size is taken before super.addNotify because the insets are only known once the peer
     * exists; afterwards the frame grows by the insets and each component shifts by the left and
     * top insets, e.g. with left 4 and top 23 the list moves from (0,0) to (4,23).
     */
    public void addNotify() {
        // Record the size of the window prior to calling parents addNotify.
        Dimension size = getSize();

        super.addNotify();

        if (fComponentsAdjusted)
            return;

        // Adjust components according to insets

        setSize(insets().left + insets().right + size.width, insets().top + insets().bottom + size.height);
        Component components[] = getComponents();
        for (int i = 0; i < components.length; i++) {
            Point p = components[i].getLocation();
            p.translate(insets().left, insets().top);
            components[i].setLocation(p);
        }

        // Setting the flag makes a later addNotify call skip the adjustment, so components are not
        // shifted twice.
        fComponentsAdjusted = true;
    }

    // Used for addNotify check.
    boolean fComponentsAdjusted = false;

    //{{DECLARE_CONTROLS
    java.awt.List list1;
    java.awt.Panel panel1;
    java.awt.Button OKBtn;
    java.awt.Button TestBtn;
    java.awt.Button CancelBtn;
    //}}

    //{{DECLARE_MENUS
    java.awt.MenuBar mainMenuBar;
    java.awt.Menu menu1;
    java.awt.MenuItem miExit;
    java.awt.Menu menu3;
    java.awt.MenuItem miAbout;
    //}}

    String nwgfxdir, pixmapdir, oldimage, currentimage;

    /**
     * Reloads the saved background file so that any image shown by Test is undone before exiting;
     * exec starts the command without waiting for it. If exec throws, exit is skipped and the
     * window stays open.
     */
    void BackgroundCfg_WindowClosing(java.awt.event.WindowEvent event) {
        try {
            Runtime appRt = Runtime.getRuntime();
            appRt.exec(resources.getString("LoadCmdStr") + " " + pixmapdir + File.separator + resources.getString("BackgroundXpmStr"));
            System.exit(0);
        } catch (IOException e) {
            MessageDialog msgbox = new MessageDialog(this, resources.getString("IOErrStr"));
        }
    }

    void miAbout_Action(java.awt.event.ActionEvent event) {
        BGAboutDialog About = new BGAboutDialog(this, true);
        About.show();
    }

    /**
     * Same restore-then-exit path as closing the window.
     */
    void miExit_Action(java.awt.event.ActionEvent event) {
        try {
            Runtime appRt = Runtime.getRuntime();
            appRt.exec(resources.getString("LoadCmdStr") + " " + pixmapdir + File.separator + resources.getString("BackgroundXpmStr"));
            System.exit(0);
        } catch (IOException e) {
            MessageDialog msgbox = new MessageDialog(this, resources.getString("IOErrStr"));
        }
    }

    void OKBtn_Action(java.awt.event.ActionEvent event) {
        // Load the selected image, copy it over the background image,
        // remember the choice in the config file and exit.
        // A failure to load is reported but does not stop the save.

        String selectedimage = list1.getSelectedItem();
        if (selectedimage == null) {
            MessageDialog msgbox = new MessageDialog(this, resources.getString("SelectErrStr"));
            return;
        }

        try {
            Runtime appRt = Runtime.getRuntime();
            // A failed load only reports IOErrStr2; the copy and save below still run.
            appRt.exec(resources.getString("LoadCmdStr") + " " + pixmapdir + File.separator + selectedimage);
        } catch (IOException e) {
            MessageDialog msgbox = new MessageDialog(this, resources.getString("IOErrStr2"));
        }

        // The selected file is copied byte by byte onto the background file, which Cancel, Exit
        // and closing later reload.
        try {
            File f1 = new File(pixmapdir + File.separator + selectedimage);
            File f2 = new File(pixmapdir + File.separator + resources.getString("BackgroundXpmStr"));
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(f1));
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f2));

            int c;
            while ((c = in.read()) != -1)
                out.write(c);

            in.close();
            out.close();

            // Only the bare file name is stored, matching what the constructor reads back and
            // compares with list entries to preselect it.
            FileOutputStream f = new FileOutputStream(nwgfxdir + File.separator + resources.getString("BgconfigStr"));
            // getBytes uses the default charset, the same one new String uses when the constructor
            // decodes the file.
            f.write(selectedimage.getBytes());
            f.close();
            // Exit is reached only after the copy and the config write both succeed; any exception
            // shows SaveErrStr and leaves the window open for another try.
            System.exit(0);
        } catch (Exception e) {
            MessageDialog msg = new MessageDialog(this, resources.getString("SaveErrStr"));
        }
    }

    void TestBtn_Action(java.awt.event.ActionEvent event) {
        // Only load the selected image; nothing is saved.

        String selectedimage = list1.getSelectedItem();
        if (selectedimage == null) {
            MessageDialog msgbox = new MessageDialog(this, resources.getString("SelectErrStr"));
            return;
        }

        try {
            Runtime appRt = Runtime.getRuntime();
            appRt.exec(resources.getString("LoadCmdStr") + " " + pixmapdir + File.separator + selectedimage);
        } catch (IOException e) {
            MessageDialog msgbox = new MessageDialog(this, resources.getString("IOErrStr2"));
        }
    }

    void CancelBtn_Action(java.awt.event.ActionEvent event) {
        // Reload the saved background image and exit.
        try {
            Runtime appRt = Runtime.getRuntime();
            appRt.exec(resources.getString("LoadCmdStr") + " " + pixmapdir + File.separator + resources.getString("BackgroundXpmStr"));
            System.exit(0);
        } catch (IOException e) {
            MessageDialog msgbox = new MessageDialog(this, resources.getString("IOErrStr"));
        }
    }

    //{{DECLARE_LISTENERS

    public void actionPerformed(ActionEvent event) {
        // Sources are matched by identity against the stored components; events from any other
        // source are ignored.
        Object source = event.getSource();

        if (source == miAbout) miAbout_Action(event);
        else if (source == miExit) miExit_Action(event);
        else if (source == OKBtn) OKBtn_Action(event);
        else if (source == TestBtn) TestBtn_Action(event);
        else if (source == CancelBtn) CancelBtn_Action(event);
    }

    public void windowClosing(java.awt.event.WindowEvent event) {
        // Only this frame's own closing event triggers the restore-and-exit path.
        if (event.getSource() == this)
            BackgroundCfg_WindowClosing(event);
    }

    public void windowActivated(java.awt.event.WindowEvent event) {
    }

    public void windowClosed(java.awt.event.WindowEvent event) {
    }

    public void windowDeactivated(java.awt.event.WindowEvent event) {
    }

    public void windowDeiconified(java.awt.event.WindowEvent event) {
    }

    public void windowIconified(java.awt.event.WindowEvent event) {
    }

    public void windowOpened(java.awt.event.WindowEvent event) {
    }

    //}}

}
