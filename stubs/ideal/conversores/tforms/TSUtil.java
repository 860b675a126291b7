/*
 * Stand-in for the converter library ideal.conversores.tforms, which is not served anywhere:
 * saving a PDF and freeing memory.
 */
package ideal.conversores.tforms;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class TSUtil {

	/** Escribe los bytes del PDF en el archivo indicado */
	public static void salvarPDF(byte[] pdf, String ruta) throws Exception {
		OutputStream os = new FileOutputStream(ruta);
		try {
			os.write(pdf);
		} finally {
			os.close();
		}
	}

	/** Pide a la máquina virtual que libere memoria */
	public static void liberaMemo() {
		System.gc();
	}
}
