// Part of the host stand-in (stubs/): stands in for the host plug-ins themselves ("Vault", "PlaceholderAPI"), present by name only.
package standin;

import org.bukkit.plugin.java.JavaPlugin;

public final class HostPlugin extends JavaPlugin {
}
