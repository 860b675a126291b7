/*
 * Static helpers that read, test and write element text in a JDOM document, addressed by
 * slash-separated XPath strings. nuevoNodo creates any missing elements along the path, while
 * getNodoTexto and existeNodo only query.
 */
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

public class utilJDOM {
	
	/** Crea un nodo y su valor 
	 * 
	 * @param doc documento donde se crea el nodo
	 * @param xpathnodo ruta Xpath del nodo
	 * @param valor valor del nodo
	 * @throws Exception por ejemplo si la ruta Xpath no es válida
	 */
	public static void nuevoNodo(Document doc,String xpathnodo,String valor) throws Exception {	
		
		// If the full path already matches an element, only its text is replaced; otherwise the
		// path is walked one token at a time.
		Element nodoaux=(Element) XPath.selectSingleNode(doc,xpathnodo);
		if (nodoaux==null) { //no existe
		
			Element nodoroot=doc.getRootElement();
			
			String cadnodo;
			String cadxpath="";
			
			// Empty pieces are skipped, so "comApp/response/state" gives three tokens; the first
			// is taken to be the root element and is never created or checked.
			StringTokenizer st = new StringTokenizer(xpathnodo,"/");
			int numeronodos=st.countTokens();
			
			for (int i=0;i<numeronodos;i++) {
				System.out.println("n "+i);
				if (i > 0) { 
					// siguiente nodo de la ruta
					cadnodo=st.nextToken();
						
					cadxpath=cadxpath+"/"+cadnodo;
					System.out.println(i+" "+cadxpath);
					// Each prefix, for example "comApp/response", is looked up from the document;
					// a found element becomes the parent for the next step.
					nodoaux=(Element) XPath.selectSingleNode(doc,cadxpath);
				 	if (nodoaux!=null){ //existe
							
				 		if (i==(numeronodos-1)) { //el último nodo
				 			nodoaux.setText(valor);
				 		}
				 		nodoroot=nodoaux;
						
				 	}else{//no existe
				 		
				 		System.out.println("Crear:"+cadnodo);
				 		// A missing step is appended as a child of the last found or created
				 		// element, and only the final step receives the value.
				 		nodoaux= new Element(cadnodo);
				 		
			       		if (i==(numeronodos-1)) { //el último nodo
				 			nodoaux.setText(valor);
				 		}
			     		nodoroot.addContent(nodoaux);
		     			nodoroot=nodoaux;
				 	}
					
				}else {cadxpath=st.nextToken();} // el primer token es el nodo raíz
			}
				
		}else {
			//existe
			nodoaux.setText(valor);
		}
	
	}
	
	
	/** Devuelve el texto de un nodo 
	 * 
	 * @param doc documento
	 * @param xpathnodo ruta Xpath del nodo
	 * @return texto del nodo o "" si no existe
	 * @throws Exception
	 */
	public static String getNodoTexto(Document doc,String xpathnodo) throws Exception {			
		
		String cad="";
		Element nodoaux=(Element) XPath.selectSingleNode(doc,xpathnodo);
		// Returns the empty string both for a missing node and for a node with no text.
		if (nodoaux!=null) {
			cad=nodoaux.getText();
		}
		
		return cad;
	}
	
	/** Comprueba si el nodo existe
	 * 
	 * @param doc documento
	 * @param xpathnodo ruta Xpath del nodo
	 * @return true si existe
	 * @throws Exception por ejemplo si la ruta Xpath no es válida
	 */
	public static boolean existeNodo(Document doc,String xpathnodo) throws Exception {
		
		Element nodoaux=(Element) XPath.selectSingleNode(doc,xpathnodo);
		if (nodoaux==null) {
			
			return false;
		}
		else {
			return true;
			
		}
		
	}
}
