/*
 * Forecast record whose values, including temperature, humidity and wind, are all kept as unparsed
 * strings.
 */
package com.mirerio.yuanhe.entity;

/**
 * 天气预报实体类
 *
 */
public class EntityWeather {

	public String IcoUrl1;
	public String IcoUrl2;
	public String AirInfo;
	public String OtherInfo;
	public String TemperatureInfo;
	public String WeatherInfo;
	public String WeatherDate;
	public String WindInfo;
	public String HumidityInfo;
	public String UltraRayInfo;
	public String IssueTime;
}
