// Part of the host stand-in (stubs/): the stand-in's Player: messages, permissions, inventories, cursor and dialog.
package standin;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import io.papermc.paper.dialog.Dialog;

import net.kyori.adventure.dialog.DialogLike;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer extends StandInSender implements Player {
    private final UUID uniqueId;
    private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
    private final StandInPlayerInventory inventory;
    private final StandInInventory crafting;
    private volatile boolean op;
    private StandInInventory openTop;
    private ItemStack cursor;
    private volatile Dialog dialog;

    StandInPlayer(StandInServer server, String name, boolean op) {
        super(server, name, "[" + name + "]");
        this.uniqueId = StandInServer.offlineUuid(name);
        this.op = op;
        this.inventory = new StandInPlayerInventory(this);
        this.crafting = new StandInInventory(this, 5, "Crafting");
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    /**
     * A value set with setPermission wins; otherwise plugin.yml's default decides (true: everyone,
     * op or undeclared: operators, false: nobody).
     */
    @Override
    public boolean hasPermission(String permission) {
        Boolean explicit = permissions.get(permission.toLowerCase(Locale.ROOT));
        return explicit != null ? explicit : server.permissionDefault(permission, op);
    }

    /** Gives (true) or denies (false) this player a permission, whatever plugin.yml says. */
    public void setPermission(String permission, boolean value) {
        permissions.put(permission.toLowerCase(Locale.ROOT), value);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        return new StandInView(this, openTop != null ? openTop : crafting);
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        openTop = (StandInInventory) inventory;
        return getOpenInventory();
    }

    /** Fires InventoryCloseEvent when an inventory is open; the event's view is the closed one. */
    @Override
    public void closeInventory() {
        if (openTop == null) {
            return;
        }
        InventoryView closed = getOpenInventory();
        openTop = null;
        server.getPluginManager().callEvent(new InventoryCloseEvent(closed));
    }

    @Override
    public void updateInventory() {
    }

    public ItemStack getItemOnCursor() {
        return cursor == null ? new ItemStack(Material.AIR) : cursor;
    }

    public void setItemOnCursor(ItemStack item) {
        cursor = StandInInventory.isEmpty(item) ? null : item.clone();
    }

    /** Keeps the dialog until a button is pressed (StandInServer.submitDialog / cancelDialog). */
    @Override
    public void showDialog(DialogLike dialog) {
        if (dialog instanceof Dialog shown) {
            this.dialog = shown;
        }
    }

    @Override
    public void closeDialog() {
        dialog = null;
    }

    /** The dialog on screen, or null. */
    public Dialog openDialog() {
        return dialog;
    }

    @Override
    public String toString() {
        return "StandInPlayer{" + getName() + "}";
    }
}
