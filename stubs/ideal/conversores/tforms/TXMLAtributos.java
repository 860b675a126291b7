/*
 * Stand-in for the converter library ideal.conversores.tforms, which is not served anywhere:
 * name -> value pairs shared between pdfConv and TXMLaPDF.
 */
package ideal.conversores.tforms;

import java.util.HashMap;
import java.util.Map;

public class TXMLAtributos {

	private final Map<String, String> valores = new HashMap<String, String>();

	/** Guarda (o sustituye) el valor de un atributo */
	public void add(String nombre, String valor) {
		valores.put(nombre, valor);
	}

	/** Devuelve el valor de un atributo o "" si no existe */
	public String buscaValor(String nombre) {
		String valor = valores.get(nombre);
		return valor == null ? "" : valor;
	}

	public void clear() {
		valores.clear();
	}
}
