/*
 * Reads a control XML document named by the first argument, converts each XML file listed under
 * comApp/workPaths/inFiles/inFile into a PDF written beside it, and records the outcome back into
 * that same control document. The second argument goes to the converter as the "rutafuentes"
 * attribute of a shared TXMLAtributos object, which the converter also uses to report warnings
 * under "advertencias". Failures and warnings collect in the error and advertencias strings. The
 * finally block then turns them into comApp/response nodes through utilJDOM.nuevoNodo, overwrites
 * the control file and exits.
 */
import ideal.conversores.tforms.TSUtil;
import ideal.conversores.tforms.TXMLAtributos;
import ideal.conversores.tforms.TXMLaPDF;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;


/**Recoge un archivo XML y genera los Pdf de los archivos que indica. La entrada es un archivo XML y la ruta de las fuentes de texto. El resultado y el código de error se escriben en el propio archivo XML */
public class pdfConv {
	 
	public static void main (String[] args) {
        // An empty string means success; the finally block tests for it to choose state 0 or state
        // 1.
        String error="";
        // Keeps the last warning text so the finally block can tell a warning-only outcome from a
        // real error by comparing it with error.
        String advertencias="";
        SAXBuilder parser=null;
        Document doc=null;
        List nodos=null;
        
        try {
        	// Exactly two arguments are required: the control XML path and the fonts path.
        	if ((args.length!=2)) { //comprueba el número de parámetros
        		error=ResourceBundle.getBundle("textos").getString("erroruso")+" java pdfConv rutaXML rtuaFuentes";
        	} else {
        		for (int i=0;i<args.length;i++) {
        			System.out.println("Parametro "+i+": "+args[i]);
        		}	        	
	        	File f = new File(args[0]);
	        	 if(!f.exists()) {

	        		  error=ResourceBundle.getBundle("textos").getString("errorarchivonoexiste1")+args[0]+ResourceBundle.getBundle("textos").getString("errorarchivonoexiste2");
	              } else if (!args[0].toUpperCase().endsWith(".XML")) {
	        		   error=args[0]+ResourceBundle.getBundle("textos").getString("errornoesXML");
	          	  }else{
	          	
	          		  System.out.println("antes de parser");
	        		  
	        		  parser = new SAXBuilder();
	        		  // Turning off external entities and external DTD loading keeps the parser
	        		  // from fetching files or URLs named inside the control document.
	        		  parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        		  parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        		  parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        		  doc = parser.build(new File(args[0]));

	        		  System.out.println("despues de parser");
	        		  Element nodoaux=null;
	        		  String ruta="";
	        		  BufferedInputStream bis=null;
	        		  byte[] pdf=null;
	        		  TXMLAtributos att=new TXMLAtributos();
	        		  // The same att instance serves every input file, so values set during one
	        		  // conversion stay visible to the next.
	        		  att.add("rutafuentes",args[1]);
	        		  System.out.println("empieza");
	        			nodos=XPath.selectNodes(doc,"comApp/workPaths/inFiles/inFile");
	        			if (nodos!=null) {
	        				
	        				Iterator it = nodos.iterator();
	        				while (it.hasNext()) {
	        					
	        					nodoaux = (Element) it.next();
	        					ruta=nodoaux.getText();
	        					System.out.println(ruta);
	        					bis = new BufferedInputStream(new FileInputStream(ruta));
	        					
	        					 TXMLaPDF converter= new TXMLaPDF();
				        		  pdf=converter.obtenerPDFSForms(bis,att);
				        		  String valor=att.buscaValor("advertencias");
				        		  // A non-empty warning is copied into both strings, so if nothing
				        		  // else fails, error equals advertencias and is reported as code
				        		  // 0.
				        		  if (!valor.equals("")) {
				        			  advertencias = valor;
				        			  error=valor;
				        		  }
				        		  /* Se genera el nombre del pdf de salida, cambiando el .xml final por
				        		   * la extension .pdf
				        		   */
				        		  String rutaSalida = ruta.replaceFirst("\\.xml$", ".pdf");
				        		  System.out.println(rutaSalida);
				        		  TSUtil.salvarPDF(pdf,rutaSalida);
				        		  TSUtil.liberaMemo();
				        		  bis.close();
				        		  converter =null; bis=null;
	        				}
	        			  
	        			}else {
	        				System.out.println("NO HAY NODOS");
	        			}

	        			att.clear();
	        			att = null;
	          	  }
        	
        	}
	     
        }catch (Exception e) {
	        	 e.printStackTrace();
	        	 System.out.println("error:"+e.getMessage());
	        	 try {
			            error=e.getMessage()!=null?e.getMessage():e.toString();
			           
	              } catch (Exception ee) {
			          error=ee.getMessage();
			       
		      }
        }
        catch (VirtualMachineError vme) {
        	vme.printStackTrace();
        	System.out.println("error:"+vme.getMessage());
        	 try {
 	            error=vme.getMessage()!=null?vme.getMessage():vme.toString();
 	           
           } catch (Exception ee) {
 	          error=ee.getMessage();
 	       
 	     }
        }
        finally {
	        	if (!error.equals("")) {
	        		
	        		System.out.println("Error producido: "+error);
					
			        try {
						// Any error or warning sets state 1; code 0 then marks a warning-only
						// result and code 2 a failure.
						utilJDOM.nuevoNodo(doc, "comApp/response/state","1");
						
						if (error.equals(advertencias)) {
			        		 error="Existeix algun problema amb alguna de les fonts del text utilitzades. S'utilitzarà la font establerta per defecte.";
			        		utilJDOM.nuevoNodo(doc, "comApp/response/error/code","0"); 
			        	}else {
			        		utilJDOM.nuevoNodo(doc, "comApp/response/error/code","2");
			        	}
						
						utilJDOM.nuevoNodo(doc, "comApp/response/error/description",error);
						
					} catch (Exception e) {
						System.out.println(" otro error:"+e.getMessage());
					}
	        	}
			    else
			    {
			    	try {
						utilJDOM.nuevoNodo(doc, "comApp/response/state","0");
					} catch (Exception e) {
					}
	        		   
	        	}
	        	
	        	try{
		    		// Writing to args[0] overwrites the control file with the response nodes
		    		// added; when no document was read the file is left as it was.
		    		if (doc!=null) {
		    			XMLOutputter outp = new XMLOutputter(Format.getCompactFormat());
		    			outp.output(doc, new FileOutputStream(args[0]));
		    		}
		    	}catch (Exception e) {
					System.out.println(" otro error:"+e.getMessage());
				}
	        	System.gc();
	        	// Exits with status 0 in every case, so callers must read comApp/response/state to
	        	// learn the result.
	        	System.exit(0);
	  }
	}
}
