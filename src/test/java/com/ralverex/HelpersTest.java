/*
 * Checks two helpers: reading a text file back line by line, with null for a missing file, and
 * finding the name of a class's int constant from its value, with an empty string when no constant
 * matches.
 */
package com.ralverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.ralverex.helpers.ReflectionHelper;
import com.ralverex.helpers.StringHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class HelpersTest
{
	@Test
	public void TextFileIsReadLineByLine() throws Exception
	{
		File file = File.createTempFile("text", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), "first\r\nsecond".getBytes("UTF-8"));
		String eol = System.lineSeparator();
		
		// The CRLF written above comes back as the platform separator, and the last line gains one
		// too, so where that separator is "\n" the expected text is "first\nsecond\n".
		assertEquals("first" + eol + "second" + eol, StringHelper.readFileToString(file));
		assertNull(StringHelper.readFileToString(new File(file.getPath() + ".missing")));
	}
	
	@Test
	public void ConstantNameIsFoundByValue()
	{
		assertEquals("STATE_FAILED_UNLICENSED", ReflectionHelper.GetClassIntStaticFinalFieldNameByValue(IDownloaderClient.class, 15));
		assertEquals("", ReflectionHelper.GetClassIntStaticFinalFieldNameByValue(IDownloaderClient.class, 0));
	}
}
