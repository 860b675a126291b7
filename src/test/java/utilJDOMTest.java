/*
 * Checks utilJDOM's slash-separated path helpers on an in-memory document: nuevoNodo creates
 * whatever elements are missing and replaces text, getNodoTexto reads text, and existeNodo reports
 * presence.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

public class utilJDOMTest {

	@Test
	public void nuevoNodoCreaLaRutaYSustituyeElTexto() throws Exception {
		Document doc = new Document(new Element("comApp"));
		utilJDOM.nuevoNodo(doc, "comApp/response/error/code", "2");
		assertEquals("2", doc.getRootElement().getChild("response").getChild("error").getChildText("code"));
		utilJDOM.nuevoNodo(doc, "comApp/response/error/description", "d");
		utilJDOM.nuevoNodo(doc, "comApp/response/error/code", "0");
		// The later calls reuse the existing response element rather than adding a sibling.
		assertEquals(1, doc.getRootElement().getChildren("response").size());
		assertEquals("0", utilJDOM.getNodoTexto(doc, "comApp/response/error/code"));
		assertEquals("d", utilJDOM.getNodoTexto(doc, "comApp/response/error/description"));
		// A path that doesn't exist reads as an empty string, not null.
		assertEquals("", utilJDOM.getNodoTexto(doc, "comApp/response/state"));
		assertTrue(utilJDOM.existeNodo(doc, "comApp/response/error"));
		assertFalse(utilJDOM.existeNodo(doc, "comApp/response/state"));
	}
}
