/*
 * Contract for the media repository. It declares no methods.
 */
package dk.velberel.bnet.repositories;

public interface IMediaRepository {



}
