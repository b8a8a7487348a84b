package com.valvatia.util;

import com.valvatia.BSConfig;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/*
* Dialog services manager.
* 
*/
public class Dialogs {
	
	// MessageType -- values of JOptionPane
	public static int ERROR_MESSAGE = JOptionPane.ERROR_MESSAGE;
	public static int INFORMATION_MESSAGE = JOptionPane.INFORMATION_MESSAGE;
	public static int WARNING_MESSAGE = JOptionPane.WARNING_MESSAGE;
	public static int QUESTION_MESSAGE = JOptionPane.QUESTION_MESSAGE;
	public static int PLAIN_MESSAGE = JOptionPane.PLAIN_MESSAGE;
	
	/** FileDialog open dialog type */
	public static final int OPEN_DIALOG = 0;
	
	/** FileDialog save dialog type */
	public static final int SAVE_DIALOG = 1;
	
	/** Dialog provider used in this application */
	private static DialogProvider dialogProvider = new DefaultDialogProvider();
	
	/** Defined to prevent instantiation */
	protected Dialogs(){}
	
	/** DialogProvider interface. */
	public interface DialogProvider
	{
	    /**
	     * Simple message popup box.
	     * @param message The text to show up.
	     */
	    public void messageBox(String message);
	
		/**
		 * Input dialog box where the user is prompted to chose an option.
		 * @param message the message to display the user
		 * @param title the title of the dialog
		 * @param messageType the message type (JOptionPane dependant -- ERROR_MESSAGE ...)
		 * @param selectionValues the values from which the user can choose
		 * @param initialSelectionValue the initial selected value in the component
		 * @return the selected value in the component
		 */
		public Object showInputDialog(Object message, String title, int messageType,
					Object[] selectionValues, Object initialSelectionValue);
	    
		/**
		 * Gets the file name in which data has to be saved
		 * @param title the title of the dialog
		 * @param initialSelection The initial file to select
		 * @param dialogType save or open
		 * @param extensions the valid extensions (including the *. -> *.ext)
		 * @param typeDescriptions the types (e.g. : DATA)
		 * @return the filename selected by the user
		 */
	    public File showFileDialog(String title, File initialSelection, int dialogType,
				        String[] extensions, String[] typeDescriptions);
	}
	
	/**
	 * Changes the dialog provider used to display dialog boxes, this
	 * method should only be called once during the lifetime of the applications.
	 * @param provider new provider
	 */
	public static void setDialogProvider(DialogProvider provider)
	{
		// No check is made for null. A null provider makes every dialog call throw
		// NullPointerException.
		dialogProvider = provider;
	}
	
	/**
	 * Gets the dialog provider used to display dialog boxes.
	 * @return the dialog provider
	 */
	public static DialogProvider getDialogProvider()
	{
		return dialogProvider;
	}
	
	/**
	 * Simple message popup box.
	 * 
	 * @param message The text to show up.
	 */
	public static void messageBox(String message) {
	    dialogProvider.messageBox(message);
	}
	
	/**
	 * Input dialog box where the user is prompted to chose an option.
	 * 
	 * @param message the message to display the user
	 * @param title the title of the dialog
	 * @param messageType the message type (JOptionPane dependant -- ERROR_MESSAGE ...)
	 * @param selectionValues the values from which the user can choose
	 * @param initialSelectionValue the initial selected value in the component
	 * @return the selected value in the component, null if no selection was made
	 */
	public static Object showInputDialog(Object message, String title, int messageType,
				Object[] selectionValues, Object initialSelectionValue)
	{
	   // Returns whatever the provider returns, including null when nothing is chosen.
	   return dialogProvider.showInputDialog(message, title, messageType, selectionValues, 
	   					initialSelectionValue);
	}
	
	/**
	 * Gets the file name in which data has to be saved
	 * 
	 * @param title the title of the dialog
	 * @param initialSelection the initial file to select
	 * @param dialogType save or open (see constants above OPEN_DIALOG, SAVE_DIALOG)
	 * @param extensions the valid extensions (including the *. -> *.ext)
	 * @param typeDescriptions the types (e.g. : DATA)
	 */
	public static File showFileDialog(String title, File initialSelection, int dialogType,
					String[] extensions, String[] typeDescriptions)
	{
	   return dialogProvider.showFileDialog(title, initialSelection, dialogType, extensions,
	   			typeDescriptions);
	}
	
	
	/**
	 * Default implementation of the DialogProvider interface for this class.
	 * This implementation uses standard Swing components.
	 */
	public static class DefaultDialogProvider implements DialogProvider
	{
		/* (non-Javadoc)
		 * @see com.valvatia.util.Dialogs.DialogProvider#messageBox(java.lang.String)
		 */
		public void messageBox(String message)
		{
			JOptionPane.showMessageDialog(
				null,
				message);
		}
		
		/* (non-Javadoc)
		 * @see com.valvatia.util.Dialogs.DialogProvider#showInputDialog(java.lang.Object, java.lang.String, int, java.lang.Object, java.lang.Object)
		 */
		public Object showInputDialog(Object message, String title, int messageType, 
						Object[] selectionValues, Object initialValue)
		{
			return JOptionPane.showInputDialog(null, message, title, messageType, null,
				 		selectionValues, initialValue); 
		}
		
		/* (non-Javadoc)
		 * @see com.valvatia.util.Dialogs.DialogProvider#showFileDialog(java.lang.String, java.io.File, int, java.lang.String[], java.lang.String[])
		 */
		public File showFileDialog(String title, File initialSelection, int dialogType,
						final String[] extensions, final String[] typeDescriptions)
		{
	   	        // With no starting file, the chooser opens in the home directory from BSConfig.
	   	        if (initialSelection == null) {
		        	initialSelection = new File( BSConfig.getHomedirCanonical() );
		        }
		        // A directory is turned into a "*.ext" entry inside it using the first extension.
		        // With no extensions the name is "*.*".
		        if ( initialSelection.isDirectory() ) {
		        	String ext = ((extensions == null) || (extensions.length == 0)) ? "*" : extensions[0]; //$NON-NLS-1$
		        	initialSelection = new File( initialSelection, "*." + ext ); //$NON-NLS-1$
		        }
		        JFileChooser dlg = new JFileChooser(initialSelection);
		        // Both extensions and typeDescriptions must be non-null for this filter, and each
		        // extension must be non-empty.
		        FileFilter filter = new FileFilter() {
		            public boolean accept(File f) {
		                	if ( f.isDirectory() ) return true;
		                	for ( int i = 0; i < extensions.length; i++ ) {
	    	            		String ext = extensions[i];
	    	            		// A leading '*' is dropped, so "*.xml" accepts any name ending in
	    	            		// ".xml".
	    	            		if ( ext.charAt(0) == '*' ) ext = ext.substring(1);
	    	            		if ( f.getName().endsWith(ext) ) return true;
	    	            	}
	    					return false;
	                	}
	                	// Descriptions are joined with ", ": {"DATA", "XML"} gives "DATA, XML".
	                	public String getDescription() {
	                		String desc = ""; //$NON-NLS-1$
	                		for ( int i = 0; i < typeDescriptions.length; i++ ) {
	                			if ( i > 0 ) desc += ", "; //$NON-NLS-1$
	                			desc += typeDescriptions[i];
	                		}
	                		return desc;
	                	}
		        };
		        dlg.setFileFilter(filter);
		        // A null or empty title keeps the chooser's default title.
		        if ( (title != null) && (title.length() > 0) ) {
		            dlg.setDialogTitle(title);
		        }
		        int rv;
		        // a save request shows the save dialog, anything else the open dialog
		        if ( dialogType == Dialogs.SAVE_DIALOG )
		            rv = dlg.showSaveDialog(null);
		        else 
		            rv = dlg.showOpenDialog(null);
		        // Cancel or an error returns null.
		        if ( rv == JFileChooser.APPROVE_OPTION ) {
		            return dlg.getSelectedFile();
		        }
		        return null;
    		}
	}
}
