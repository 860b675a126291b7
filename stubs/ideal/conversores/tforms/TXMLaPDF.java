/*
 * Stand-in for the converter library ideal.conversores.tforms, which is not served anywhere.
 * Writes one line of text for each element with text of its own, in document order, on A4 pages
 * through Apache PDFBox. An element's "fuente" attribute names a TrueType file in the folder given
 * by the "rutafuentes" attribute; when that font can't be had, the line goes in Helvetica and the
 * missing font is recorded under "advertencias".
 */
package ideal.conversores.tforms;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;

public class TXMLaPDF {

	private static final float MARGEN = 50;
	private static final float TAMANO = 11;
	private static final float INTERLINEA = 14;

	/** Genera el PDF con el texto del XML de entrada */
	public byte[] obtenerPDFSForms(InputStream xml, TXMLAtributos att) throws Exception {
		Document entrada = new SAXBuilder().build(xml);
		PDDocument pdf = new PDDocument();
		try {
			PDFont defecto = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
			Map<String, PDFont> fuentes = new HashMap<String, PDFont>();
			PDPageContentStream cs = null;
			float y = 0;
			Iterator it = entrada.getDescendants(new ElementFilter());
			while (it.hasNext()) {
				Element elemento = (Element) it.next();
				String texto = elemento.getTextTrim();
				if (!texto.equals("")) {
					if (cs == null || y < MARGEN) { // página nueva
						if (cs != null) {
							cs.endText();
							cs.close();
						}
						PDPage pagina = new PDPage(PDRectangle.A4);
						pdf.addPage(pagina);
						cs = new PDPageContentStream(pdf, pagina);
						cs.beginText();
						y = PDRectangle.A4.getHeight() - MARGEN;
						cs.newLineAtOffset(MARGEN, y);
					} else {
						cs.newLineAtOffset(0, -INTERLINEA);
					}
					y -= INTERLINEA;
					String nombre = elemento.getAttributeValue("fuente");
					if (nombre != null && !fuentes.containsKey(nombre)) {
						fuentes.put(nombre, cargaFuente(pdf, nombre, att));
					}
					PDFont fuente = fuentes.get(nombre);
					cs.setFont(fuente == null ? defecto : fuente, TAMANO);
					cs.showText(texto);
				}
			}
			if (cs != null) {
				cs.endText();
				cs.close();
			} else {
				pdf.addPage(new PDPage(PDRectangle.A4));
			}
			ByteArrayOutputStream salida = new ByteArrayOutputStream();
			pdf.save(salida);
			return salida.toByteArray();
		} finally {
			pdf.close();
		}
	}

	/** Carga la fuente TrueType de la carpeta de fuentes, o null con una advertencia */
	private PDFont cargaFuente(PDDocument pdf, String nombre, TXMLAtributos att) {
		try {
			return PDType0Font.load(pdf, new File(att.buscaValor("rutafuentes"), nombre));
		} catch (Exception e) {
			att.add("advertencias", "No se ha podido cargar la fuente " + nombre);
			return null;
		}
	}
}
