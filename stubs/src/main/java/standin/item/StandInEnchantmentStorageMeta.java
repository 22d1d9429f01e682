// Host stand-in for the server's enchanted-book meta: an item meta that also stores enchantments.
package standin.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;

public class StandInEnchantmentStorageMeta extends StandInItemMeta implements EnchantmentStorageMeta {

    private LinkedHashMap<Enchantment, Integer> storedEnchants = new LinkedHashMap<>();

    @Override
    protected String metaType() {
        return "ENCHANTED";
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && storedEnchants.isEmpty();
    }

    @Override
    public Map<Enchantment, Integer> getStoredEnchants() {
        return new LinkedHashMap<>(storedEnchants);
    }

    @Override
    public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // ignoreLevelRestriction is ignored here, so any level is stored; the server's book meta
        // stores nothing and returns false for a level outside the enchantment's range unless that
        // flag is set.
        Integer previous = storedEnchants.put(Objects.requireNonNull(enchantment, "enchantment"), level);
        return previous == null || previous != level;
    }

    @Override
    public StandInEnchantmentStorageMeta clone() {
        StandInEnchantmentStorageMeta copy = (StandInEnchantmentStorageMeta) super.clone();
        copy.storedEnchants = new LinkedHashMap<>(storedEnchants);
        return copy;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (!storedEnchants.isEmpty()) {
            map.put("stored-enchants", serializeEnchants(storedEnchants));
        }
        return map;
    }

    @Override
    protected void readExtra(Map<String, Object> args) {
        storedEnchants.putAll(deserializeEnchants(args.get("stored-enchants")));
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && storedEnchants.equals(((StandInEnchantmentStorageMeta) other).storedEnchants);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + storedEnchants.hashCode();
    }
}
