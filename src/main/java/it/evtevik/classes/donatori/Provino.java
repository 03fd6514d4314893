package it.evtevik.classes.donatori;

import it.evtevik.lions.Recording;

import java.util.HashMap;
import java.util.Map;

/**
 * An audition of type "provino", with the donor's name and contacts sent as upload form fields.
 */
public class Provino extends Recording implements Sendable {

	/**
	 * Also sent to the server as the "type" form field through getType.
	 */
	public final static String TYPE = "provino";

	private String nome, cognome, email, telefono, citta, provincia;

	/**
	 * The folder name passed to Recording is null, and every field stays null until it is set.
	 */
	public Provino(){

		super(null, TYPE);
	}

	@Override
	public Map<String, String> getParamsMap(){

		// The keys are the server's form field names.
		Map<String, String> paramsMap = new HashMap<>();
		paramsMap.put("type",	getType());
		paramsMap.put("nome", getNome());
		paramsMap.put("cognome", getCognome());
		paramsMap.put("email", getEmail());
		paramsMap.put("telefono", getTelefono());
		paramsMap.put("citta", getCitta());
		paramsMap.put("provincia", getProvincia());

		return paramsMap;
	}

	@Override
	public String getType(){

		return TYPE;
	}

	public String getNome(){

		return nome;
	}

	public void setNome(String nome){

		this.nome = nome;
	}

	public String getCognome(){

		return cognome;
	}

	public void setCognome(String cognome){

		this.cognome = cognome;
	}

	public String getEmail(){

		return email;
	}

	public void setEmail(String email){

		this.email = email;
	}

	public String getTelefono(){

		return telefono;
	}

	public void setTelefono(String telefono){

		this.telefono = telefono;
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
}
