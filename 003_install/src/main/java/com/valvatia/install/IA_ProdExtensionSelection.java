package com.valvatia.install;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * A custom code panel that can be added into the install tree for an IA installer.
 * The user will be shown this panel during installer execution and can take action based upon
 * what is installed on the user's system.
 */
public class IA_ProdExtensionSelection extends CustomCodePanel implements ActionListener {
	private String title = Messages.getString("IA_ProdExtensionSelection.0"); //$NON-NLS-1$
	private String message_text = ""; //$NON-NLS-1$
	private boolean isSetup = false;
	private GUIAccess gui; 
	private Frame f;
	private DefaultListModel prodListModel = new DefaultListModel();
	private JList productList = new JList(prodListModel);
	private JTextArea message = new JTextArea();
	private JFileChooser fc = new JFileChooser(); 
	private JTextField textField = new JTextField(20);
	private HashMap h = new HashMap();
	/**
	 * Guards filling the list model, so that repeated setupUI calls do not add duplicate entries.
	 */
	private boolean init = false;
	private boolean show = false;
	private CustomCodePanelProxy proxy;
	private TitledBorder wsBorder;
	private boolean ok = false;
	
	/**
	 * Sets the UI for this instance of this panel using the panel's proxy.  This method
	 * is called at execution time for the installer.
	 * <BR><BR><B>note</B>:  By convention, custom code panels do not call the proxy's addGUIElement()
	 * methods.  Instead, they should add the UI bits in this method.
	 */
	public boolean setupUI(CustomCodePanelProxy proxy) {
		this.proxy = proxy;
		// On a repeat call the old components are removed first; otherwise the message and list
		// panels would be added a second time.
		if ( isSetup ) {
			removeAll();
		}
		// The GUIAccess class is looked up once and then cached in guiAccessClass.
		gui = (GUIAccess)proxy.getService(guiAccessClass == null ? (guiAccessClass = classForName("com.zerog.ia.api.pub.GUIAccess")) : guiAccessClass); //$NON-NLS-1$
		f = gui.getFrame();
		// Keys are product display names and values are their eclipse directories. If the map is
		// absent, show stays false and no list is built.
		h = (HashMap)proxy.getVariable("$WS_PRODUCT_LIST$");
		
		if ((h != null) && !init){
			ok = true;
			show = true;
			init = true;
			List keys = new ArrayList(h.keySet());
			// The names are sorted so that the list order does not depend on HashMap iteration.
			Collections.sort(keys);
			ListIterator li = keys.listIterator();
			while(li.hasNext()) {
				String eclipseName = (String)li.next();
				prodListModel.addElement(eclipseName);
			}
		}
	
        
		
		// Message 1 introduces the product list; message 2 is used when there is no product list
		// to choose from.
		if (show) {
			message_text = Messages.getString("IA_ProdExtensionSelection.1");
		} else
			message_text = Messages.getString("IA_ProdExtensionSelection.2");
		 
		message.setFont(new Font(f.getFont().getName(), Font.PLAIN, f.getFont().getSize()));
 		message.setText(message_text);
		
 		message.setEditable(false);
 		message.setLineWrap(true);
 		message.setWrapStyleWord(true);
 		
 		JScrollPane messagePane = new JScrollPane(message);
 		add(messagePane, "North");
 		
 		//only create ws panel if it can actually be shown
 		if (show) {
			//	create viewing area for product list
			wsBorder = BorderFactory.createTitledBorder(Messages.getString("IA_ProdExtensionSelection.3"));
			wsBorder.setTitleFont(new Font(f.getFont().getName(), Font.BOLD, f.getFont().getSize()));
			// Only the first setup preselects the top entry; later rebuilds keep the user's
			// current selection.
			if ( !isSetup )
				productList.setSelectedIndex(0);
			JScrollPane prodListSP = new JScrollPane(productList);
			prodListSP.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			prodListSP.setPreferredSize(new Dimension(350,100));
			JPanel jp = new JPanel();
			jp.add(prodListSP);
		 	jp.setBorder(wsBorder);
			jp.setBackground(Color.white);
			add(jp, "Center");			
		}
		isSetup = true;
		return true;
	}

    /*
     * Called when the user presses the 'next' button in the installer.
     * We check their selections and return false if we don't find a
     * product they've checked, or found them to be invalid in some way.
	 * 
     */
    public boolean okToContinue() {
    	// ok is recomputed on every Next press and starts out false.
    	ok = false;
    	String[] installDirs = new String[12];
    	StringBuffer products = new StringBuffer();
    	//get text contained in the path field
    	File eclipsePath = new File(textField.getText());
    	    	
    	int i = 0;
    	//if the product list is shown - grab product info from list
    	if (show) {
    		// Several products may be selected; each name is mapped through h to its eclipse
    		// directory.
    		Object[] selected = productList.getSelectedValues();
    		
    		for (i = 0; i < selected.length; i++){
    			//make sure that something in the selection is actually selected
    			//and verify that ok is true if a selected is made
    			if (selected[i] != null) {
    				ok = true;
    				//use current index value to get proper product path
    				installDirs[i] = (String)h.get(selected[i]);
    				products = products.append(selected[i] + ", ");
    			}
    		}
    	}
    	
    	// An existing typed path resets ok, so the page passes only if that folder holds
    	// .eclipseproduct, even when list entries are selected. The path goes in the slot after
    	// the list entries.
    	if (eclipsePath.exists()) {
    		ok = false;
    		File[] dirContents = eclipsePath.listFiles();
    		for (int y = 0; y < dirContents.length; y++) {
    			System.out.println(dirContents[y].getName());
    			//checking for the .eclipseproduct file to verify 
    			//alpha installations are filtered out
    			if (dirContents[y].getName().equals(".eclipseproduct")) {
    				ok = true;
    				installDirs[i] = eclipsePath.toString();
    				products = products.append("Eclipse, ");
    			}
    		}
    	}
    		
    	//store the selected install directories in the global property that
    	//will contain all product information
    	proxy.setVariable("INSTALL_DIRS", installDirs);
    	//product list is stored for processing in fixpacks
    	proxy.setVariable("IBM_PRODUCTS", products);
		
		if (!ok) {
			//show dialog box warning user that no product was selected
			getOkWindow(Messages.getString("IA_ProdExtensionSelection.6")); //$NON-NLS-1$
		}
		return ok;
    }
    
    public boolean okToGoPrevious(){
    		   return true;
    }
    
    /**
     * Return a string representing this action's title.  This is what gets logged during execution.
     */
    public String getTitle() {
    	return title;
    }
    
    //user selected the browse button to bring up manual file selection
    //for underlying Eclipse platform directory
    public void actionPerformed(ActionEvent ae) {
    	// Browsing only fills the text field; the folder is validated later in okToContinue.
    	ok = false;
    	fc.showOpenDialog(this);
    	File selectedFile = fc.getSelectedFile();
    	//nothing was chosen if the dialog was cancelled
    	if (selectedFile != null) {
    		String selectedDir = selectedFile.toString();
    		textField.setText(selectedDir);
    	}
	}
    
    /*
     * Displays a window explaining that no valid product was selected
     */
    public void getOkWindow(String message) {
    	ZGStandardDialog dialog = new ZGStandardDialog(f, message, ""); //$NON-NLS-1$
    	dialog.setTitle(Messages.getString("IA_ProdExtensionSelection.8")); //$NON-NLS-1$
    	dialog.setDefaultButtonLabel(Messages.getString("IA_ProdExtensionSelection.9")); //$NON-NLS-1$
    	dialog.setModal(true);
    	dialog.show();
		// The path field is cleared after the warning, so a rejected path is not checked again on
		// the next Next press.
		this.textField.setText(""); //$NON-NLS-1$
    	int sel = dialog.getLastButtonPressed();  
	    if (sel == 1) {
	    	//dispose of window when user selects 'ok'
	    	dialog.dispose();
	    }
    }
    
        static Class guiAccessClass;

    /**
     * A missing class is rethrown as an unchecked NoClassDefFoundError.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
