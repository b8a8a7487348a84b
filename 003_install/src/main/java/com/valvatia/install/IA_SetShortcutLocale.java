package com.valvatia.install;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * This class set the locale settings which translated 
 * webfeature docs uses for dir structure.
 * It considers zh/zh_CN zh_TW pt_BR and default for all oth locales (iso language code)
 * which contain two letters as a dir name.
 */
public class IA_SetShortcutLocale extends CustomCodeAction{

	public void install(InstallerProxy ip) throws InstallException {	
		
		String version = ip.substitute("$VERSION$"); //$NON-NLS-1$
		String ia_locale = ip.substitute("$INSTALLER_LOCALE$");
		String locale = "";
		String localeDir ="";
		String localePath = "";
		
		ip.setVariable("$DOC_LINK$", Messages.getString("IA_SetShortcutLocale.DOC"));
		ip.setVariable("$TUT_LINK$", Messages.getString("IA_SetShortcutLocale.TUT"));
		
        //case for the dir names of doc with two letters like zh_CN zh_TW pt_BR
		//Set shortcut locale or doc path for english create path for all locales.
		if(ia_locale.length() > 2){
			//if chinese
			if(ia_locale.equals("zh_CN")){
				// zh_CN uses the plain "zh" directory, not zh/CN.
				locale = "_zh";
				localeDir = "zh";
			}else if(ia_locale.equals("zh_TW")){
				locale = "_zh_TW";
				localeDir = "zh/TW";
			}else if(ia_locale.equals("pt_BR")){
				locale = "_pt_BR";
				localeDir = "pt/BR";
			}
			localePath = setLocalizedPath(version, localeDir);
			
			ip.setVariable("$SC_LOCALE$", locale);
			ip.setVariable("$SC_LOCALE_PATH$", localePath);
		}
		//case for english default dirs (iso lang code)
		else if(ia_locale.equals("en")){
			// English uses the base doc plugin rather than the nl1 plugin.
			locale = "";
			localePath = setLocalizedPath(version);
			
			ip.setVariable("$SC_LOCALE$", locale);
			ip.setVariable("$SC_LOCALE_PATH$", localePath);
		}
		//case for all other locales (iso lang code)
		else{
			// A two-letter code is used as is; "de" with version 6.0 gives suffix "_de" and path
			// "com.valvatia.designer.doc.nl1_6.0/nl/de".
			localeDir = ia_locale;
			localePath = setLocalizedPath(version, localeDir);
			
			ip.setVariable("$SC_LOCALE$", "_"+ia_locale);
			ip.setVariable("$SC_LOCALE_PATH$", localePath);
		}
	}
	
	private String setLocalizedPath(String version){
		return "com.valvatia.designer.doc_"+version;
	}
	
	private String setLocalizedPath(String version, String localeDir){
		// Example: version 6.0 and "zh/TW" give "com.valvatia.designer.doc.nl1_6.0/nl/zh/TW".
		return "com.valvatia.designer.doc.nl1_"+version+"/nl/"+localeDir;
	}

	public void uninstall(UninstallerProxy up) throws InstallException {
	}

	public String getInstallStatusMessage() {
		return null;
	}

	public String getUninstallStatusMessage() {
		return null;
	}
}
