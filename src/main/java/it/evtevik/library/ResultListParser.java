/*
 * Turns a plist-style XML list of dict records, fetched over HTTP or given as text, into
 * ResultList books, or checks whether any dict holds a given codice. Inside each dict the j-th key
 * element is paired with the j-th string element, and pairs whose string is empty are skipped.
 * getData parses the text, copies the known keys onto a new ResultList per dict, and then keeps or
 * drops each book according to filterBy and secondFilterBy. The outcome is stored in a static list
 * that each getData call replaces. The parse and network helpers return null or an empty string on
 * failure instead of throwing.
 */
package it.evtevik.library;

import android.content.Context;
import android.util.Log;
import android.webkit.URLUtil;

import it.evtevik.classes.ConnectionWrappers;
import it.evtevik.classes.ResultList;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ResultListParser {
    private static final String TAG = ResultListParser.class.getSimpleName();

    /**
     * Each getData call assigns a new list here and returns it, so the field only ever holds the
     * latest result while a caller's earlier list is left as it was.
     */
    private static ArrayList<ResultList> resultList;
    /**
     * Element name of one record; its keys and values are read from the key and string elements
     * found anywhere beneath it.
     */
    private static String TAG_ITEM = "dict";
    private static String TAG_ARRAY = "array";
    private static String TAG_TITOLO = "titolo";
    private static String TAG_SOTTOTITOLO = "sottotitolo";
    private static String TAG_MATERIA = "materia";
    public static final String TAG_CODICE = "codice";
    private static String TAG_LINK = "link";
    private static String TAG_AUTORE = "autore";
    private static String TAG_PREZZO = "tier";
    private static String TAG_LINGUA = "lingua";
    private static String TAG_DESCRIZIONE = "descrizione";
    public static String TAG_ANNO = "anno";
    public static String TAG_MESE = "mese";
    private static String TAG_DIMENSIONE = "dimensione";
    public static String TAG_ACQUISTATO="acquistato";

    /**
     * Uses an empty filterBy, so only repeated titles are dropped; on that path the null second
     * filter is never read.
     */
    static public ArrayList<ResultList> retrieveUserDownload(String xml) throws HttpClientException {
        return getData("", null, xml);
    }

    /**
     * Returns true as soon as any dict pairs a codice key with a string equal to codice. A failed
     * parse makes getDomElement return null, and that or any other exception lands in the catch
     * and gives false.
     */
    static public boolean isContainsInPlist(String xml, String codice) {

        try {
            ResultListParser parser = new ResultListParser();
            Document doc = parser.getDomElement(xml);

            NodeList nl = doc.getElementsByTagName(TAG_ITEM);

            for (int i = 0; i < nl.getLength(); i++) {

                Element e = (Element) nl.item(i);
                // Keys and values are matched by position, not by adjacency: the j-th key under
                // this dict with the j-th string under it.
                for (int j = 0; j < e.getElementsByTagName("key").getLength(); j++) {

                    if (!e.getElementsByTagName("string").item(j).getTextContent().equals("")) {

                        String Key = e.getElementsByTagName("key").item(j).getTextContent();
                        String Value = e.getElementsByTagName("string").item(j).getTextContent();

                        if(Key.equals(TAG_CODICE) && Value.equals(codice)){
                            return true;
                        }

                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "ResultListParser - isBookInPlist : error on getting result list"+e.getMessage());

        }
        return false;
    }


    /**
     * Always fetches the list from ConnectionWrappers.URL, with an empty second filter.
     */
    public static ArrayList<ResultList> getData(Context context, String filterBy) throws HttpClientException {
        try {

            // The second filter is always empty here, so under autore, materia or lingua one book
            // is kept per distinct value.
            return getData(filterBy, "", ConnectionWrappers.URL);
        } catch (HttpClientException e) {
            // Only the message is carried over into the new exception; the original cause is
            // dropped.
            throw new HttpClientException(e.getMessage());
        }

    }

    /**
     * Unlike the two-argument form, secondFilterBy is passed through as given; with autore,
     * materia or lingua active, the value branches read it with isEmpty, length or equals.
     */
    public static ArrayList<ResultList> getData(Context context, String filterBy, String secondFilterBy) throws
            HttpClientException, WifiClientException {

        return getData(filterBy, secondFilterBy, ConnectionWrappers.URL);

    }

    public static ArrayList<ResultList> getData(String filterBy, String secondFilterBy, String xml) throws HttpClientException {

        Log.d(TAG, "filterBy" + filterBy);
        Log.d(TAG, "secondFilterBy" + secondFilterBy);


        // Records what has already been taken: titles, or the authors, subjects or languages
        // chosen by the value filters, all in one list.
        ArrayList<String> cont_for_check = new ArrayList<String>();
        resultList = new ArrayList<ResultList>();
        try {

            // Creo una nuova istanza del parser
            ResultListParser parser = new ResultListParser();

            // Prendo l'xml dal server in formato stringa

            String xml_temp = "";
            // The same argument is either a URL, which is fetched, or the XML text itself,
            // depending on URLUtil.isValidUrl.
            if (URLUtil.isValidUrl(xml)) {
                xml_temp = parser.getXmlFromUrl(xml);
            } else {
                xml_temp = xml;
            }

            // getXmlFromUrl gives null on a network failure; the exception thrown here is caught
            // by the outer handler and replaced there.
            if (xml_temp == null) {

                Log.e(TAG, "ResultListParser - getXmlFromUrlConnection error");
                throw new HttpClientException("Connection error");
            }

            // creo il document in una variabile temporanea
            Document doc_temp = null;

            try {
                // getDomElement returns null on bad XML instead of throwing, so a malformed
                // document fails at getElementsByTagName below and reaches the outer catch.
                doc_temp = parser.getDomElement(xml_temp);
            } catch (Exception e) {
                Log.e(TAG, "ResultListParser - getDomElement" + e.getMessage());

                throw new HttpClientException(e.getMessage());
            }


            NodeList nl = doc_temp.getElementsByTagName(TAG_ITEM);

            for (int i = 0; i < nl.getLength(); i++) {

                // A new book per dict, so fields missing from that dict stay unset.
                ResultList Book = new ResultList();

                Element e = (Element) nl.item(i);
                for (int j = 0; j < e.getElementsByTagName("key").getLength(); j++) {

                    if (!e.getElementsByTagName("string").item(j).getTextContent().equals("")) {

                        String Key = e.getElementsByTagName("key").item(j).getTextContent();
                        String Value = e.getElementsByTagName("string").item(j).getTextContent();

                        // Only these seven keys are copied; materia fills the subcategory and
                        // dimensione the category, while codice, anno, mese, tier and any other
                        // keys are ignored.
                        if (Key.equals(TAG_TITOLO)) {
                            Book.setTitolo(Value);
                        } else if (Key.equals(TAG_MATERIA)) {
                            Book.setSottocategoria(Value);
                        } else if (Key.equals(TAG_AUTORE)) {
                            Book.setAutore(Value);
                        } else if (Key.equals(TAG_LINK)) {
                            Book.setLink(Value);
                        } else if (Key.equals(TAG_LINGUA)) {
                            Book.setLingua(Value);
                        } else if (Key.equals(TAG_DESCRIZIONE)) {
                            Book.setDescrizione(Value);
                        }else if (Key.equals(TAG_DIMENSIONE)) {
                           Book.setCategoria(Value);
                        }
                    }
                }


                // Except under the "autore", "materia" or "lingua" filters, the first book with
                // a given title is kept. Because ArrayList.contains accepts null, a second book
                // with no title also counts as a duplicate.
                boolean perValore = "autore".equals(filterBy) || "materia".equals(filterBy) || "lingua".equals(filterBy);
                if (!perValore && !cont_for_check.contains(Book.getTitolo())) {
                    resultList.add(Book);
                    cont_for_check.add(Book.getTitolo());
                } else {
                    // Under the "autore", "materia" or "lingua" filters, with an empty second
                    // filter one book is added per value not yet recorded; with a second filter
                    // set, only the books with that value are added. Under "gratis", "titolo" or
                    // a null filter, repeated titles are dropped.
                    if (filterBy != null) {
                        if (!filterBy.equals("gratis")) {
                            if (!cont_for_check.contains(Book.getTitolo()) && filterBy.equals("titolo")) {

                                resultList.add(Book);
                                Log.d(TAG, "TAG_ITEM" + Book.getTitolo());
                                cont_for_check.add(Book.getTitolo());

                            } else if (!cont_for_check.contains(Book.getAutore()) && filterBy.equals("autore")) {
                                if (secondFilterBy.isEmpty()) {
                                    resultList.add(Book);
                                    Log.d(TAG, "TAG_ITEM" + Book.getAutore());
                                    cont_for_check.add(Book.getAutore());
                                } else {
                                    // Example with secondFilterBy X: A matches and its title is
                                    // recorded; for B the check still looks up author X, which is
                                    // absent, so B is added too and every book by X is kept.
                                    if (Book.getAutore().equals(secondFilterBy)) {
                                        resultList.add(Book);
                                        Log.d(TAG, "TAG_ITEM" + Book.getTitolo());
                                        cont_for_check.add(Book.getTitolo());

                                    }
                                }


                            } else if (!cont_for_check.contains(Book.getSottocategoria()) && filterBy.equals("materia")) {
                                // length() == 0 here, isEmpty() above and equals("") below all
                                // test for the same empty second filter.
                                if (secondFilterBy.length() == 0) {
                                    resultList.add(Book);
                                    Log.d(TAG, "TAG_ITEM" + Book.getSottocategoria());
                                    cont_for_check.add(Book.getSottocategoria());
                                } else {
                                    if (Book.getSottocategoria().equals(secondFilterBy)) {
                                        resultList.add(Book);


                                        Log.d(TAG, "TAG_ITEM" + Book.getTitolo());
                                        cont_for_check.add(Book.getTitolo());

                                    }
                                }
                            } else if (!cont_for_check.contains(Book.getLingua()) && filterBy.equals("lingua")) {
                                if (secondFilterBy.equals("")) {
                                    resultList.add(Book);
                                    Log.d(TAG, "TAG_ITEM" + Book.getLingua());
                                    cont_for_check.add(Book.getLingua());
                                } else {
                                    if (Book.getLingua().equals(secondFilterBy)) {
                                        resultList.add(Book);


                                        Log.d(TAG, "TAG_ITEM" + Book.getTitolo());
                                        cont_for_check.add(Book.getTitolo());

                                    }
                                }
                            }
                        }
                    }
                }

            }


        } catch (Exception e) {
            // Every failure inside, including the Connection error thrown above and any parse
            // error, comes out as HttpClientException with this one message, so the original cause
            // is lost.
            Log.e(TAG, "ResultListParser - ArrayList : error on getting result list" + "Connection Error");

            throw new HttpClientException("Connection Error");
        }

        return resultList;
    }

    /**
     * Returns the first child's data only when that child is character data (text, CDATA or
     * comment); no children or an element first child give an empty string.
     */
    public static String getCharacterDataFromElement(Element e) {

        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    /**
     * Getting XML DOM element
     *
     * @param xml XML string
     */
    public Document getDomElement(String xml) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        // A new builder with the factory's default settings is made on each call; any
        // configuration, parse or read error is logged and null is returned, so callers must be
        // ready for a null document.
        try {

            DocumentBuilder db = dbf.newDocumentBuilder();

            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);

        } catch (ParserConfigurationException e) {
            Log.d(TAG, "RSS_URL Error: " + e.getMessage());
            return null;
        } catch (SAXException e) {
            Log.d(TAG, "RSS_URL Error: " + e.getMessage());
            return null;
        } catch (IOException e) {
            Log.d(TAG, "RSS_URL Error: " + e.getMessage());
            return null;
        }
        return doc;
    }

    /**
     * Getting node value
     *
     * @param elem element
     */
    public final String getElementValue(Node elem) {
        Node child;
        // A null node, or one without a text or CDATA child, gives an empty string; otherwise the
        // first such child's value is returned, skipping any element children before it.
        if (elem != null) {
            if (elem.hasChildNodes()) {
                for (child = elem.getFirstChild(); child != null; child = child
                        .getNextSibling()) {
                    if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                        return child.getNodeValue();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Getting XML from URL making HTTP request
     *
     * @param url string
     */
    public String getXmlFromUrl(String url) {
        // Stays null if any of the three caught exceptions occurs, which getData treats as a
        // connection error.
        String xml = null;

        Log.d(TAG, "ParserDebuggetXmlFromUrl");

        // defaultHttpClient, shut down once the body has been read or the request failed
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = new HttpGet(url);

            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            // The body is read whatever the HTTP status, using the entity's declared charset or
            // the library default.
            xml = EntityUtils.toString(httpEntity);


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return xml;
    }

    /**
     * Getting node value
     *
     * @param item   element
     * @param str    tag name
     */
    public String getValue(Element item, String str) {
        // Reads only the first descendant with that tag; if there is none, item(0) is null and
        // getElementValue gives an empty string.
        NodeList n = item.getElementsByTagName(str);

        return this.getElementValue(n.item(0));
    }
}
