/*
 * Three-level quality rating carried by a health-status entry.
 */
package dk.velberel.bnet.feed.model.overview;

public enum HealthStatusQualityType
{
	Bad,Ok,Good
}
