/*
 * Stand-in for the install of the CNS font tools on Windows. The program names C:/CNSFonts/... and
 * C:/Program Files (x86)/CNSFontTools/...; on Linux those paths are relative to the working folder,
 * so this makes them there: C:/CNSFonts/EUDC_LOG.CSV with its header line (MS950, as
 * EudcLogHandler.writeEUDC_LOG writes it), EudcMing.TTF and EudcKai.TTF as the blank EUDC font of
 * FileUtil.GenerateTTEFile, and ManageTools/cnspkgui.exe, a plain stand-in for the package installer
 * that records the path it is handed in cnspkgui.log beside it. regedit.exe and refresh_eudc.exe get
 * no stand-in: their calls fail harmlessly.
 *
 * Run in the folder that MainFrame is then started from:
 *   java -cp <checkout>/target/classes <checkout>/stubs/CnsFontsSetup.java
 */
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.seldeno.TBL_API2.IMEUtil.FileUtil;

public class CnsFontsSetup {

	public static void main(String[] args) throws Exception {
		File fonts = new File("C:/CNSFonts");
		File tools = new File("C:/Program Files (x86)/CNSFontTools/ManageTools");
		fonts.mkdirs();
		tools.mkdirs();
		Files.write(new File(fonts, "EUDC_LOG.CSV").toPath(),
				("Unicode,CNS11643,EUC,倉頡碼,注音碼" + System.lineSeparator()).getBytes(Charset.forName("ms950")));
		for (String ttf : new String[] { "EudcMing.TTF", "EudcKai.TTF" }) {
			if (!new FileUtil().GenerateTTEFile(new File(fonts, ttf).getPath()))
				throw new IllegalStateException("cannot write " + ttf);
		}
		File cnspkgui = new File(tools, "cnspkgui.exe");
		Files.write(cnspkgui.toPath(), ("#!/bin/sh\n# Stand-in for the CNS font tools' package installer: records the package it is handed.\n"
				+ "echo \"$1\" >> \"$(dirname \"$0\")/cnspkgui.log\"\n").getBytes());
		cnspkgui.setExecutable(true);
		System.out.println("CNS font tools stand-in made in " + new File("").getAbsolutePath());
	}
}
