/*
 * Holds one conditional's start and end time and its heat and cool set points. All four are
 * nullable wrappers, so an unset value can be told apart from zero. mergeDefaultValues fills only
 * the missing set points from a default instance.
 */
package com.elnotra.ui.rest.nga.rules.thermostat;

public class ThermoConditionalData {

	private Float coolPoint;
	private Long endTime;
	private Float heatPoint;
	private Long startTime;

	public ThermoConditionalData() {
		super();
	}

	/**
	 * Parameters come in the order start, end, heat, cool, which differs from the field order.
	 */
	public ThermoConditionalData(Long startTime, Long endTime, Float heatPoint,
			Float coolPoint) {
		super();
		this.startTime = startTime;
		this.endTime = endTime;
		this.coolPoint = coolPoint;
		this.heatPoint = heatPoint;
	}

	public Float getCoolPoint() {
		return coolPoint;
	}

	public Long getEndTime() {
		return endTime;
	}

	public Float getHeatPoint() {
		return heatPoint;
	}

	public Long getStartTime() {
		return startTime;
	}
	
	/**
	 * Only null set points are replaced and times are never merged; a null default leaves this
	 * object unchanged.
	 */
	public void mergeDefaultValues(ThermoConditionalData defaulData) {
		if(defaulData != null) {
			if (coolPoint == null) {
				coolPoint = defaulData.getCoolPoint();
			}
			if (heatPoint == null) {
				heatPoint = defaulData.getHeatPoint();
			}
		}
	}

	public void setCoolPoint(Float coolPoint) {
		this.coolPoint = coolPoint;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public void setHeatPoint(Float heatPoint) {
		this.heatPoint = heatPoint;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}
}
