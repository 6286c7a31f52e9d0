/*
 * Serializable base fields (file name, id and title) shared by attachment models.
 */
package dk.velberel.bnet.feed.model;

import java.io.Serializable;

public class BaseAttachment implements Serializable
{

    public String FileName;

    public int Id;

    public String Title;
}
