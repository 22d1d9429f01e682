// Part of the host stand-in (stubs/): the stand-in's ConsoleCommandSender; it holds every permission.
package standin;

import org.bukkit.command.ConsoleCommandSender;

public final class StandInConsole extends StandInSender implements ConsoleCommandSender {
    StandInConsole(StandInServer server) {
        super(server, "CONSOLE", "[console]");
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}
