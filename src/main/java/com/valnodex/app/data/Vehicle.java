/*
 * Holds an immutable vehicle record built once through the constructor and read through getters.
 * Brand and model stored as "_OTHER" are returned as S.wordOther, and getFullName joins brand,
 * model and optional version with spaces.
 */
package com.valnodex.app.data;

import com.valnodex.app.util.S;

public class Vehicle {

	/**
	 * Each constant carries a fixed region string that getRegion returns unchanged.
	 */
	public static enum VEHICLE_TYPE {
		CAR("vehicle-car"),
		BIKE("vehicle-bike"),
		MOTORBIKE("vehicle-motorbike"),
		SHOES("vehicle-shoe"),
		TRUCK("vehicle-truck"),
		BOAT("vehicle-boat");

		private final String	region;

		private VEHICLE_TYPE(String region) {
			this.region = region;
		}

		public String getRegion() {
			return this.region;
		}
	}

	private final Integer			id;
	private final VEHICLE_TYPE		type;
	private final String			brand;
	private final String			model;
	private final String			version;
	private final Integer			year;
	private final String			nickname;

	public Vehicle(Integer id, VEHICLE_TYPE type, String brand, String model, String version, Integer year,
			String nickname) {
		this.id = id;
		this.type = type;
		this.brand = brand;
		this.model = model;
		this.version = version;
		this.year = year;
		this.nickname = nickname;
	}

	public Integer getId() {
		return this.id;
	}

	public VEHICLE_TYPE getType() {
		return this.type;
	}

	public String getBrand() {
		// The null check comes first, so a null brand is returned as null rather than throwing.
		return (this.brand != null && this.brand.equals("_OTHER")) ? S.wordOther : brand;
	}

	public String getModel() {
		return (this.model != null && this.model.equals("_OTHER")) ? S.wordOther : model;
	}

	public String getVersion() {
		return this.version;
	}

	public Integer getYear() {
		return this.year;
	}

	public String getNickname() {
		return this.nickname;
	}

	/**
	 * The getters are used, so "_OTHER" is replaced here too; brand "A", model "B", version null
	 * gives "A B", while version "C" gives "A B C".
	 */
	public String getFullName() {
		return this.getVersion() != null ? this.getBrand() + " " + this.getModel() + " " + this.getVersion() : this.getBrand()
				+ " " + this.getModel();
	}

}
