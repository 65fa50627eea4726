// Stand-in for the Bukkit/Paper server API: the server console, which may do everything.
package standin;

public class StandInConsole extends StandInSender {
    public StandInConsole(StandInServer server) {
        super(server, "CONSOLE");
    }

    @Override
    public boolean hasPermission(String node) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }
}
