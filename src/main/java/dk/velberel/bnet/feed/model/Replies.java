/*
 * One user's reply with attendance, number of people and comment.
 */
package dk.velberel.bnet.feed.model;

import java.io.Serializable;

public class Replies implements Serializable
{
    public int UserId;
    public boolean Attending;
    public int NumberOfPeople;
    public String Comment;
}
