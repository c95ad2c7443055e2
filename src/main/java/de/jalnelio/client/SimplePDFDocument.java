/*
 * Renders line-oriented text with short dot prefixes into a PDF through PDFBox. It keeps one
 * document, the current page's content stream and a cursor (x, y) as shared state. printLine reads
 * each line's prefix with getControl, starts a new page through initPage when too little height
 * remains, then wraps and draws the text. printFooter and printPageNumbers write into pages that
 * already exist. getData must come last because it closes the open stream and then saves and
 * closes the document; createPDFDocument chains these steps for one string.
 */
package de.jalnelio.client;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.transform.TransformerException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.apache.xmpbox.XMPMetadata;
import org.apache.xmpbox.schema.PDFAIdentificationSchema;
import org.apache.xmpbox.type.BadFieldValueException;
import org.apache.xmpbox.xml.XmpSerializer;

/**
 * SimplePDFDocument ermöglicht Berichte als PDF-Datei zu erzeugen.
 */
public class SimplePDFDocument {

	private PDDocument document;

	private PDPage page = null;

	/**
	 * Null until the first initPage, then always the stream of the newest page.
	 */
	private PDPageContentStream contentStream = null;

	private PDFont regularFont;
	private PDFont boldFont;

	/**
	 * printLine derives the line height as 3*fontsize/2 (10 gives 15 points) and characters per
	 * line from it, with widths only for 8, 10 and 12.
	 */
	private int fontsize = 10;

	private PDRectangle rectangle = null;

	/**
	 * Baseline of the next line, measured from the page bottom; 0 forces a page break on the next
	 * printLine, which is how the first page and ".n" are made.
	 */
	private float yMax;

	private float x, y;

	/**
	 * Erzeugt ein PDF-Dokument im A4-Format anhand des übergebenen Textes.
	 * 
	 * Absätze lassen sich durch das Einfügen von \n erzeugen.
	 * 
	 * .b = Fettschrift
	 * .t = Tabulator-Einzug
	 * .r = roter Schrifzug
	 * .c = blauer Schriftzug
	 * .n = neue Seite
	 * .bt = Fettschrift mit Tabulator-Einzug
	 * 
	 * @param text
	 *            der im Dokument ausgegeben wird
	 * @return das PDF-Dokument als byte[]
	 * @throws IOException Exception
	 */
	public static byte[] createPDFDocument(String text) throws IOException {
		// String.split drops trailing empty strings, so blank lines at the very end of the text
		// produce no output.
		String[] lines = text.split("\n");
		// false builds a plain PDF without the PDF/A metadata.
		SimplePDFDocument document = new SimplePDFDocument(false);
		for (String line : lines)
			document.printLine(line);
		// Page numbers are drawn after all content, once the page count is final; getData then
		// closes the document.
		document.printPageNumbers(document.getDocument());
		return document.getData();
	}

	/**
	 * Erzeugt ein leeres PDF/A-1b-Dokument.
	 */
	public SimplePDFDocument() {
		this(true);
	}

	public SimplePDFDocument(boolean pdfa1b) {
		Launcher.setUncaugthExeptionHandler();
		if(pdfa1b) initPDFA1BDocument(); else initPDFDocument();
	}

	public void initPDFDocument() {
		Class<?> cls = SimplePDFDocument.class;
		document = new PDDocument();
		try {
			// The true flag embeds only the used glyphs as a subset; a load failure is reported
			// with code 301.
			regularFont = PDType0Font.load(document, cls.getResourceAsStream("/fonts/Roboto_Mono/RobotoMono-Regular.ttf"), true);
			boldFont = PDType0Font.load(document, cls.getResourceAsStream("/fonts/Roboto_Mono/RobotoMono-Bold.ttf"), true);
		} catch (IOException e) {
			Launcher.severeError(301, e);
		}
		initOutputIntent();
		// y of 0 makes the first printLine start a page.
		y = 0;
	}
	
	public void initPDFA1BDocument() {
		initPDFDocument();
		
		// The XMP packet declares PDF/A part 1, conformance B, and is attached as catalog
		// metadata; each exception type has its own error code.
		XMPMetadata xmp = XMPMetadata.createXMPMetadata();
		try {
			PDFAIdentificationSchema pdfaid = xmp.createAndAddPFAIdentificationSchema();
			pdfaid.setPart(1);
			pdfaid.setConformance("B");
			XmpSerializer xmpSerializer = new XmpSerializer();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            xmpSerializer.serialize(xmp, baos, true);

            PDMetadata metadata = new PDMetadata(document);
            metadata.importXMPMetadata(baos.toByteArray());
            document.getDocumentCatalog().setMetadata(metadata);
		} catch (BadFieldValueException e1) {
			Launcher.severeError(302, e1);
		} catch (TransformerException e2) {
			Launcher.severeError(303, e2);
		} catch (IOException e3) {
			Launcher.severeError(304, e3);
		}
	}
	
	public void initOutputIntent() {
		Class<?> cls = SimplePDFDocument.class;
		try{
			// The bundled sRGB ICC profile becomes the document's output intent; an IOException is
			// only printed, and the document is built without the intent.
			InputStream colorProfile = cls.getResourceAsStream("/colors/sRGB.icc");
			PDOutputIntent intent = new PDOutputIntent(document, colorProfile);
			intent.setInfo("sRGB IEC61966-2.1");
			intent.setOutputCondition("sRGB IEC61966-2.1");
			intent.setOutputConditionIdentifier("sRGB IEC61966-2.1");
			intent.setRegistryName("http://www.color.org");
			
			document.getDocumentCatalog().addOutputIntent(intent);
		} catch(IOException e){
			e.printStackTrace();
		}
	}

	public void initPage() throws IOException {
		if (contentStream != null) {
			// The previous page's stream is finished before a stream for the new page is opened.
			contentStream.close();
		}
		// A rectangle set with setRectangle applies from the next page on; otherwise A4 is used.
		if (rectangle == null)
			rectangle = PDRectangle.A4;
		page = new PDPage(rectangle);
		document.addPage(page);
		yMax = page.getMediaBox().getHeight();
		// Top margin is 40 points, 30 below 600 points height, 20 below 400; A4 (about 842 high)
		// puts the first baseline near 802.
		y = yMax - 40;
		if (yMax < 600)
			y = yMax - 30;
		if (yMax < 400)
			y = yMax - 20;
		x = 30;
		contentStream = new PDPageContentStream(document, page);
	}

	public void setRectangle(PDRectangle r) {
		rectangle = r;
	}

	public void setFontSizeDefault() {
		fontsize = 10;
	}

	public void setFontSizeSmall() {
		fontsize = 8;
	}

	public void setFontSizeLarge() {
		fontsize = 12;
	}

	public String getControl(String line) {
		if (!line.startsWith("."))
			return "";
		if (line.equals(".n"))
			return "n";
		// The first space must sit at index 2 to 4, so the prefix has one to three letters, e.g.
		// ".bt x" gives "bt".
		int x = line.indexOf(" ");
		if (x < 2 || x > 4)
			return "";
		String control = line.substring(1, x);
		String temp = control;
		// Each of b, t, r and c is removed once; any letter left over, such as in ".bb" or ".n x",
		// makes the line plain text.
		temp = temp.replaceFirst("b", "");
		temp = temp.replaceFirst("t", "");
		temp = temp.replaceFirst("r", "");
		temp = temp.replaceFirst("c", "");
		if (temp.length() > 0)
			return "";
		return control;
	}

	public void printLine(String line) throws IOException {
		printLine(line, true);
	}

	public void printLine(String line, boolean controls) throws IOException {
		String control = "";
		if (controls)
			control = getControl(line);
		boolean bold = control.contains("b");
		boolean tab = control.contains("t");
		// r and c together cancel each other, so such a line is black.
		boolean red = control.contains("r") && !control.contains("c");
		boolean blue = control.contains("c") && !control.contains("r");
		if (control.equals("n")) {
			y = 0;
			return;
		}
		String rest = line;
		// Skips the dot, the letters and the one separating space: ".t Firma" leaves "Firma".
		if (control.length() != 0)
			rest = line.substring(control.length() + 2);
		int cpl = 86;
		if (tab)
			cpl = 80;
		if (fontsize == 8) {
			cpl = 106;
			if (tab)
				cpl = 98;
		}
		if (fontsize == 12) {
			cpl = 72;
			if (tab)
				cpl = 68;
		}
		// ln estimates the wrapped line count. A page break happens when y is below lf*(1+ln);
		// bold lines need two more lines of room, so a heading does not end a page. At size 10 a
		// 100-character line gives cpl 86, ln 2, lf 15, so y must be at least 45, or 75 when bold.
		int ln = 1 + line.length() / cpl;
		int lf = 3 * fontsize / 2;
		if (y < lf + lf * ln || (bold && y < 3 * lf + lf * ln))
			initPage();
		x = 30;
		if (tab)
			x += 30;
		if (red)
			contentStream.setNonStrokingColor(Color.RED);
		else if (blue)
			contentStream.setNonStrokingColor(Color.BLUE);
		else
			contentStream.setNonStrokingColor(Color.BLACK);
		// An empty line still moves down one line height.
		if (rest.length() == 0) {
			y = y - lf;
		}
		while (rest.length() > 0) {
			int l = rest.length();
			if (rest.length() > cpl) {
				l = cpl;
				// Breaks at the last space only if it lies past half the width: with cpl 86, a
				// space at 50 gives a 50-character chunk, while one at 30 gives a hard cut at 86.
				int lastSpace = rest.substring(0, l).lastIndexOf(" ");
				if (lastSpace > l / 2)
					l = lastSpace;
			}
			contentStream.beginText();
			contentStream.setFont(bold ? boldFont : regularFont, fontsize);
			contentStream.newLineAtOffset(x, y);
			contentStream.showText(sanitizeUnsupportedGlyphs(bold ? boldFont : regularFont, rest.substring(0, l)));
			contentStream.endText();
			if (rest.length() > l) {
				rest = rest.substring(l);
				// One leading space is dropped so continued lines start flush.
				if (rest.startsWith(" "))
					rest = rest.substring(1);
			} else {
				rest = "";
			}
			y = y - lf;
		}
	}

	public void printFooter(ArrayList<String> lines) throws Exception {
		int lf = 10;
		// Lines run bottom-up from y = 8 + count*10, so three lines sit at 38, 28 and 18. They are
		// written into the current page's stream, so at least one line must have been printed
		// before.
		y = 8 + lines.size() * lf;
		x = 30;
		for (String line : lines) {
			String text = line;
			if (line.length() > 106)
				text = line.substring(0, 106);
			contentStream.beginText();
			contentStream.setFont(regularFont, 8);
			contentStream.newLineAtOffset(x, y);
			contentStream.showText(sanitizeUnsupportedGlyphs(regularFont, text));
			contentStream.endText();
			y = y - lf;
		}
	}

	public byte[] getData() throws IOException {
		if (contentStream != null) {
			contentStream.close();
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		document.save(output);
		byte[] data = output.toByteArray();
		// The document is closed after saving, so this instance cannot be used again.
		document.close();
		return data;
	}

	public PDDocument getDocument() {
		return document;
	}

	public PDPageContentStream getContentStream() {
		return contentStream;
	}

	private String sanitizeUnsupportedGlyphs(PDFont font, String input) throws IOException {
		StringBuffer output = new StringBuffer();
		for (char character : input.toCharArray()) {
			try {
				// encode throws IllegalArgumentException for a character the font cannot map; that
				// character becomes U+FFFD.
				font.encode(Character.toString(character));
				output.append(character);
			} catch (IllegalArgumentException e) {
				output.append("\uFFFD");
			}
		}
		return output.toString();
	}
	
	public void printPageNumbers(PDDocument document) {
        int from = 0; int to = document.getNumberOfPages();
        
        for( int i = from; i < to; i++ ) {
        	try {
				PDPage page = document.getPage( i );
				// Append mode keeps the existing page content; the true flag compresses the added
				// stream.
				PDPageContentStream cs = new PDPageContentStream( document, page, PDPageContentStream.AppendMode.APPEND, true );
				// getStringWidth returns thousandths of the font size, so times 10 / 1000 gives
				// the width in points; half the remaining page width centres the number, 20 points
				// above the bottom.
				float x = (page.getMediaBox().getWidth() - 10.0f * regularFont.getStringWidth("- "+(i+1)+" -") / 1000) / 2;
				cs.beginText();
				cs.setFont(regularFont, 10);
				cs.newLineAtOffset(x, 20);
				cs.showText("- "+(i+1)+" -");
				cs.endText();
				cs.close();
			} catch (IOException e) {
				// A page that fails is skipped and the remaining pages are still numbered.
				e.printStackTrace();
			}
        }
	}

}
