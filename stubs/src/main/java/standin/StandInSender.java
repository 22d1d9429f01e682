// Part of the host stand-in (stubs/): the shared part of the stand-in's command senders (players and the console).
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

/**
 * Keeps every message it is sent (colour codes stripped) and prints it as "TAG text".
 */
public abstract class StandInSender implements CommandSender {
    protected final StandInServer server;
    private final String name;
    private final String tag;
    private final List<String> messages = new CopyOnWriteArrayList<>();

    StandInSender(StandInServer server, String name, String tag) {
        this.server = server;
        this.name = name;
        this.tag = tag;
    }

    @Override
    public void sendMessage(String message) {
        String plain = StandInServer.stripColors(message == null ? "" : message);
        messages.add(plain);
        for (String line : plain.split("\n", -1)) {
            server.print(tag + " " + line);
        }
    }

    /** Every message received so far, oldest first, colour codes stripped. */
    public List<String> messages() {
        return List.copyOf(messages);
    }

    public void clearMessages() {
        messages.clear();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Server getServer() {
        return server;
    }
}
