/*
 * Runs pdfConv in a child JVM with the test classpath, since main ends in System.exit, and reads
 * the control file it writes back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ResourceBundle;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class pdfConvTest {

	/**
	 * Each test gets a fresh temporary folder, removed afterwards, which holds the control file,
	 * the inputs and the output folder.
	 */
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	private static String ejecutar(String... args) throws Exception {
		// Five fixed slots come before the caller's arguments: the java binary, the encoding
		// property, -cp, the classpath and the class name. Two arguments therefore make a
		// seven-element command.
		String[] orden = new String[args.length + 5];
		orden[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		orden[1] = "-Dsun.stdout.encoding=UTF-8";
		orden[2] = "-cp";
		orden[3] = System.getProperty("java.class.path");
		orden[4] = "pdfConv";
		System.arraycopy(args, 0, orden, 5, args.length);
		// Standard error is merged into standard output, so messages printed on either stream show
		// up in the returned string.
		Process p = new ProcessBuilder(orden).redirectErrorStream(true).start();
		InputStream is = p.getInputStream();
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// The pipe is drained to the end before waitFor, so the child never blocks on a full pipe;
		// read returns -1 at end of stream, which ends the loop.
		for (int n; (n = is.read(buf)) > 0;) {
			salida.write(buf, 0, n);
		}
		p.waitFor();
		// The output is decoded as UTF-8 to match the encoding property passed to the child, so
		// accented bundle texts compare equal.
		return new String(salida.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Escribe el archivo de control con las entradas dadas, ejecuta pdfConv y lo vuelve a leer */
	private Document convertir(File... entradas) throws Exception {
		StringBuilder xml = new StringBuilder("<comApp><workPaths><inFiles>");
		for (File f : entradas) {
			xml.append("<inFile>").append(f.getPath()).append("</inFile>");
		}
		File control = new File(carpeta.getRoot(), "control.xml");
		escribir(control, xml.append("</inFiles></workPaths></comApp>").toString());
		// The second argument is a new empty subfolder. The control file that pdfConv rewrote in
		// place is parsed afterwards, so the response nodes come from the child run.
		ejecutar(control.getPath(), carpeta.newFolder().getPath());
		return new SAXBuilder().build(control);
	}

	private static File escribir(File f, String texto) throws Exception {
		Files.write(f.toPath(), texto.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static boolean esPDF(File f) throws Exception {
		// ISO-8859-1 maps every byte to one char, so binary content decodes without error. A
		// missing file gives false instead of throwing.
		return f.exists() && new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF");
	}

	@Test
	public void convierteCadaArchivoYEscribeEstado0() throws Exception {
		File dir = carpeta.newFolder("in_xml");
		File a = escribir(new File(dir, "a.xml"), "<doc><p>Hola</p></doc>");
		File b = escribir(new File(dir, "factura_xml.xml"), "<doc><p>Adeu</p></doc>");
		Document doc = convertir(a, b);
		// Each PDF lands beside its input with .xml replaced by .pdf, including for a name that
		// itself contains "_xml".
		assertTrue(esPDF(new File(dir, "a.pdf")));
		assertTrue(esPDF(new File(dir, "factura_xml.pdf")));
		assertEquals("0", utilJDOM.getNodoTexto(doc, "comApp/response/state"));
	}

	@Test
	public void archivoInexistenteDaCodigo2() throws Exception {
		Document doc = convertir(new File(carpeta.getRoot(), "noexiste.xml"));
		// A missing input gives state 1 with error code 2 and a non-empty description.
		assertEquals("1", utilJDOM.getNodoTexto(doc, "comApp/response/state"));
		assertEquals("2", utilJDOM.getNodoTexto(doc, "comApp/response/error/code"));
		assertFalse(utilJDOM.getNodoTexto(doc, "comApp/response/error/description").equals(""));
	}

	@Test
	public void fuenteQueFaltaDaCodigo0YElPDF() throws Exception {
		File a = escribir(carpeta.newFile("a.xml"), "<doc><p fuente=\"NoExiste.ttf\">Hola</p></doc>");
		Document doc = convertir(a);
		assertTrue(esPDF(new File(carpeta.getRoot(), "a.pdf")));
		// A font that can't be loaded still yields the PDF, reported as state 1 with code 0 and a
		// warning text.
		assertEquals("1", utilJDOM.getNodoTexto(doc, "comApp/response/state"));
		assertEquals("0", utilJDOM.getNodoTexto(doc, "comApp/response/error/code"));
		assertTrue(utilJDOM.getNodoTexto(doc, "comApp/response/error/description").startsWith("Existeix algun problema"));
	}

	@Test
	public void argumentosErroneosDanElMensajeDelPaquete() throws Exception {
		// The bundle is loaded from the same classpath the child uses, so the expected texts match
		// what it prints.
		ResourceBundle textos = ResourceBundle.getBundle("textos");
		assertTrue(ejecutar().contains(textos.getString("erroruso") + " java pdfConv"));
		String falta = new File(carpeta.getRoot(), "falta.xml").getPath();
		assertTrue(ejecutar(falta, "f").contains(textos.getString("errorarchivonoexiste1") + falta + textos.getString("errorarchivonoexiste2")));
		String txt = escribir(carpeta.newFile("control.txt"), "<comApp/>").getPath();
		// A control file without an .xml extension is rejected, and the next assertion shows it is
		// left unchanged.
		assertTrue(ejecutar(txt, "f").contains(txt + textos.getString("errornoesXML")));
		assertEquals("<comApp/>", new String(Files.readAllBytes(new File(txt).toPath()), StandardCharsets.UTF_8));
	}
}
