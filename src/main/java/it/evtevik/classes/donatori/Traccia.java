/*
 * A recording of type "brano" that carries donor, place and book details and is uploaded by
 * Request. Both constructors pass the folder name and TYPE to Recording. getParamsMap builds a
 * fresh map on each call, so setter changes affect the next upload but not a map already handed
 * out.
 */
package it.evtevik.classes.donatori;

import it.evtevik.lions.Recording;

import java.util.HashMap;
import java.util.Map;

public class Traccia extends Recording implements Sendable {

	public final static String TYPE = "brano";

	private String donatore, citta, provincia, titolo, autore, brano, isbn;

	/**
	 * Leaves every field null and gives Recording a null folder. The null fields then go into the
	 * params map as null values.
	 */
	public Traccia(){

		super(null, TYPE);
	}

	public Traccia(String folder_name, String donatore, String citta, String provincia, String titolo, String autore, String brano,
				   String isbn) {

		super(folder_name, TYPE);

		this.donatore = donatore;
		this.citta = citta;
		this.provincia = provincia;
		this.titolo = titolo;
		this.autore = autore;
		this.brano = brano;
		this.isbn = isbn;
	}

	@Override
	public Map<String, String> getParamsMap(){

		// Eight keys: "type" plus one key for each field, named after that field.
		Map<String, String> paramsMap = new HashMap<>();
		paramsMap.put("type",	getType());
		paramsMap.put("donatore", getDonatore());
		paramsMap.put("citta", getCitta());
		paramsMap.put("provincia", getProvincia());
		paramsMap.put("titolo", getTitolo());
		paramsMap.put("autore", getAutore());
		paramsMap.put("brano", getBrano());
		paramsMap.put("isbn", getIsbn());

		return paramsMap;
	}

	/**
	 * Always the constant "brano", whatever the instance state.
	 */
	@Override
	public String getType(){

		return TYPE;
	}

	public String getDonatore(){

		return donatore;
	}

	public void setDonatore(String donatore){

		this.donatore = donatore;
	}

	public String getCitta(){

		return citta;
	}

	public void setCitta(String citta){

		this.citta = citta;
	}

	public String getProvincia(){

		return provincia;
	}

	public void setProvincia(String provincia){

		this.provincia = provincia;
	}

	public String getTitolo(){

		return titolo;
	}

	public void setTitolo(String titolo){

		this.titolo = titolo;
	}

	public String getAutore(){

		return autore;
	}

	public void setAutore(String autore){

		this.autore = autore;
	}

	public String getBrano(){

		return brano;
	}

	public void setBrano(String brano){

		this.brano = brano;
	}

	public String getIsbn(){

		return isbn;
	}

	public void setIsbn(String isbn){

		this.isbn = isbn;
	}
}
