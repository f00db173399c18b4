package com.jaltatia.mobile.hybridframework.framework.Manager.acceleration;

/**
 * One accelerometer reading, in m/s² along each axis.
 */
public class Acceleration {
	public float xAxis;
	public float yAxis;
	public float zAxis;
}
