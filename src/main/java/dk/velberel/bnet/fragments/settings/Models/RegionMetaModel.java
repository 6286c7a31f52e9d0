/*
 * Plain data for one monitored region: a name, a custom identifier, a beacon flag, coordinates and
 * three timestamps for entry, exit and the last notification. The constructor sets only the flag,
 * the name and the identifier. The dates stay null and the coordinates stay 0.0 until their
 * setters run, and the list adapter shows a no-info text for any null date.
 */
package dk.velberel.bnet.fragments.settings.Models;

import java.util.Date;

public class RegionMetaModel {

  private String customIdentifier;
  private Date dateEnterRegion;
  private Date dateExitRegion;
  private Date dateLastNotification;
  /**
   * Latitude and longitude are used only to build a geo URI when a non-beacon row is tapped. An
   * unset pair opens the point 0.0, 0.0.
   */
  private double latitude;
  private boolean isBeacon;
  private double longitude;
  private String regionName;

  public RegionMetaModel(boolean isBeacon, String regionName, String customIdentifier) {
    this.isBeacon = isBeacon;
    this.regionName = regionName;
    this.customIdentifier = customIdentifier;
  }

  public String getCustomIdentifier() {
    return customIdentifier;
  }

  public Date getDateEnterRegion() {
    return dateEnterRegion;
  }

  public Date getDateExitRegion() {
    return dateExitRegion;
  }

  public Date getDateLastNotification() {
    return dateLastNotification;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public String getRegionName() {
    return regionName;
  }

  public boolean isBeacon() {
    return isBeacon;
  }

  public void setBeacon(boolean beacon) {
    isBeacon = beacon;
  }

  public void setCustomIdentifier(String customIdentifier) {
    this.customIdentifier = customIdentifier;
  }

  public void setDateEnterRegion(Date dateEnterRegion) {
    this.dateEnterRegion = dateEnterRegion;
  }

  public void setDateExitRegion(Date dateExitRegion) {
    this.dateExitRegion = dateExitRegion;
  }

  public void setDateLastNotification(Date dateLastNotification) {
    this.dateLastNotification = dateLastNotification;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public void setRegionName(String regionName) {
    this.regionName = regionName;
  }
}
