// Stand-in for the Bukkit/Paper server API: base of the stand-in's command senders; records what they are sent.
package standin;

import java.util.ArrayList;
import java.util.List;
import net.md_5.bungee.api.ChatColor;
import org.bukkit.command.CommandSender;

public abstract class StandInSender implements CommandSender {
    protected final StandInServer server;
    private final String name;
    private final List<String> received = new ArrayList<>();

    protected StandInSender(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    /** Records "kind: text" (colours stripped) and passes it to the server's output under this sender's name. */
    public void record(String kind, String text) {
        String line = kind + ": " + ChatColor.stripColor(text);
        received.add(line);
        server.output("[" + name + "] " + line);
    }

    public List<String> received() {
        return new ArrayList<>(received);
    }

    public void clearReceived() {
        received.clear();
    }

    @Override
    public void sendMessage(String message) {
        record("chat", message);
    }

    @Override
    public String getName() {
        return name;
    }
}
