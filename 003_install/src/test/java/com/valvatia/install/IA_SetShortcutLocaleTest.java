/*
 * Checks how IA_SetShortcutLocale derives the shortcut suffix SC_LOCALE and the documentation path
 * SC_LOCALE_PATH from INSTALLER_LOCALE and VERSION, and sets the document and tutorial links from
 * the messages. run builds a fresh proxy for each locale, so cases share no variables.
 */
package com.valvatia.install;

import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.InstallerProxy;

import org.junit.Test;

public class IA_SetShortcutLocaleTest {

	@Test
	public void linksAndEnglish() throws Exception {
		InstallerProxy ip = run("en");
		assertEquals(Messages.getString("IA_SetShortcutLocale.DOC"), ip.getVariable("DOC_LINK"));
		assertEquals(Messages.getString("IA_SetShortcutLocale.TUT"), ip.getVariable("TUT_LINK"));
		// English gets no suffix and the base documentation plugin, without the nl1 fragment.
		assertLocale(ip, "", "com.valvatia.designer.doc_6.0");
	}

	@Test
	public void languageAndCountryLocales() throws Exception {
		assertLocale(run("zh_CN"), "_zh", "com.valvatia.designer.doc.nl1_6.0/nl/zh");
		assertLocale(run("zh_TW"), "_zh_TW", "com.valvatia.designer.doc.nl1_6.0/nl/zh/TW");
		assertLocale(run("pt_BR"), "_pt_BR", "com.valvatia.designer.doc.nl1_6.0/nl/pt/BR");
		// Country variants differ: zh_CN falls back to zh, zh_TW and pt_BR keep their country, and
		// fr_CA gets no suffix and a path ending at nl/.
		assertLocale(run("fr_CA"), "", "com.valvatia.designer.doc.nl1_6.0/nl/");
	}

	@Test
	public void twoLetterLocale() throws Exception {
		// A bare language code keeps its language in both values.
		assertLocale(run("de"), "_de", "com.valvatia.designer.doc.nl1_6.0/nl/de");
	}

	private static InstallerProxy run(String locale) throws Exception {
		InstallerProxy ip = new InstallerProxy();
		ip.setVariable("VERSION", "6.0");
		ip.setVariable("INSTALLER_LOCALE", locale);
		new IA_SetShortcutLocale().install(ip);
		return ip;
	}

	private static void assertLocale(InstallerProxy ip, String locale, String path) {
		assertEquals(locale, ip.getVariable("SC_LOCALE"));
		assertEquals(path, ip.getVariable("SC_LOCALE_PATH"));
	}
}
