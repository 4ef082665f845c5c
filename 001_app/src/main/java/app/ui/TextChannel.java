/*
 * Declares a string channel: send accepts a message, poll returns one.
 */
package app.ui;

public interface TextChannel {
    void send(String message);
    String poll();
}
