/*
 * Holds one vehicle's fields as mutable properties with no checks or logic: each setter stores its
 * argument as given and each getter returns it, so a caller fills an instance field by field
 * before handing it on.
 */
package a.renvazo.data;

/** One saved vehicle as VehicleDTO.getAllVehicles reads it back: a row of the vehicle table. */
public class VehicleEntity {

	private String vehicleCategoryID;
	private String vehicleType;
	/**
	 * The year is kept as text rather than as a number, so no range or format is enforced here.
	 */
	private String vehicleYear;
	private String vehicleMake;
	private String vehicleModel;
	private String vehicleColor;
	/**
	 * Stays false until setVehicleStauts is called, while the String fields start as null, so a
	 * reader must allow for unset values.
	 */
	private boolean vehicleStauts;
	/**
	 * Also kept as text: no time format is parsed or checked.
	 */
	private String vehicleTime;

	public String getVehicleCategoryID() {
		return vehicleCategoryID;
	}

	public void setVehicleCategoryID(String vehicleCategoryID) {
		this.vehicleCategoryID = vehicleCategoryID;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}

	public String getVehicleYear() {
		return vehicleYear;
	}

	public void setVehicleYear(String vehicleYear) {
		this.vehicleYear = vehicleYear;
	}

	public String getVehicleMake() {
		return vehicleMake;
	}

	public void setVehicleMake(String vehicleMake) {
		this.vehicleMake = vehicleMake;
	}

	public String getVehicleModel() {
		return vehicleModel;
	}

	public void setVehicleModel(String vehicleModel) {
		this.vehicleModel = vehicleModel;
	}

	public String getVehicleColor() {
		return vehicleColor;
	}

	public void setVehicleColor(String vehicleColor) {
		this.vehicleColor = vehicleColor;
	}

	public boolean isVehicleStauts() {
		return vehicleStauts;
	}

	public void setVehicleStauts(boolean vehicleStauts) {
		this.vehicleStauts = vehicleStauts;
	}

	public String getVehicleTime() {
		return vehicleTime;
	}

	public void setVehicleTime(String vehicleTime) {
		this.vehicleTime = vehicleTime;
	}
}
