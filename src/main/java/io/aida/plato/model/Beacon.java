/*
 * Reads the identifying fields of a beacon from its JSON object and keeps the whole text for
 * JsonModel equality.
 */
package io.aida.plato.model;

import io.aida.plato.util.Json;

import org.json.JSONObject;

public class Beacon extends JsonModel{

	private final String beaconId;
	private final String beaconName;
	private final int major;
	private final int minor;
	private final String uuid;
	private final String identifier;

	/**
	 * The full JSON goes to the parent as text. A missing major or minor becomes 0.
	 */
	public Beacon(JSONObject json){
		super(json.toString());
		beaconId = Json.getString(json, "id");
		beaconName = Json.getString(json, "name");
		major = Json.getInt(json, "major", 0);
		minor = Json.getInt(json, "minor", 0);
		uuid = Json.getString(json, "uuid");
		identifier = Json.getString(json, "identifier");
	}
}
