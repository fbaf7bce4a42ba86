package kz.galmelin.units.esedo.models;

import java.util.Base64;

import kz.galmelin.units.esedo.exceptions.InvalidEsedoSignReq;

import org.json.JSONObject;

/**
 * Входящий JSON для sign метода в контроллере
 * 
 * Пример:
 * name - имя файла
 * data - содержимое файла в формате Base64
 */
public class EsedoSignReq {

	private static final String NAME_KEY = "name";
	private static final String DATA_KEY = "data";

	private static final String NAME_NOT_FOUND = "Поле \"name\" не найдено в теле запроса";
	private static final String DATA_NOT_FOUND = "Поле \"data\" не найдено в теле запроса";
	private static final String NAME_IS_EMPTY = "Поле \"name\" не может быть пустым";
	private static final String DATA_IS_EMPTY = "Поле \"data\" не может быть пустым";

	public final String name;
	public final byte[] data;

	private EsedoSignReq(String name, String data) {
		this.name = name;
		// Malformed Base64 throws IllegalArgumentException here, not InvalidEsedoSignReq.
		this.data = Base64.getDecoder().decode(data);
	}

	/**
	 * Извлекает поля из EsedoSignReq и проверяет их на валидность, а именно на
	 * наличие значений и экземпляров
	 * 
	 * @param jsonString входящий request для sign метода в контроллере
	 * @return EsedoSignReq из JSON
	 * @throws InvalidEsedoSignReq если извлечение полей или валидация невозможны
	 * @throws JSONException если JSON не валиден
	 */
	public static EsedoSignReq from(String jsonString) throws InvalidEsedoSignReq {
		JSONObject json = new JSONObject(jsonString);

		if(!json.has(NAME_KEY)) throw new InvalidEsedoSignReq(NAME_NOT_FOUND);
		if(!json.has(DATA_KEY)) throw new InvalidEsedoSignReq(DATA_NOT_FOUND);

		// getString rejects values that are not strings, JSON null included, with JSONException.
		String name = json.getString(NAME_KEY);
		String data = json.getString(DATA_KEY);

		// An empty string passes has() and getString, so it is rejected here. Empty data would
		// otherwise decode to zero bytes.
		if(name == null || name.isEmpty()) throw new InvalidEsedoSignReq(NAME_IS_EMPTY);
		if(data == null || data.isEmpty()) throw new InvalidEsedoSignReq(DATA_IS_EMPTY);

		return new EsedoSignReq(name, data);
	}

}
