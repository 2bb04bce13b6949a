/*
 * Builds GUI items step by step: the constructor takes a material and its ItemMeta, each setter
 * changes that meta and returns the builder for chaining, and build writes the meta back onto the
 * stack.
 */
package pl.altetia.home.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * ItemBuilder - itemy do GUI; kody kolorow '&' zamieniane na '§' (jak HomePlugin.getMessage).
 */
public class ItemBuilder {

    private final ItemStack item;
    private final ItemMeta meta;

    public ItemBuilder(Material material) {
        this.item = new ItemStack(material);
        this.meta = item.getItemMeta();
    }

    public ItemBuilder name(String name) {
        meta.setDisplayName(color(name));
        return this;
    }

    public ItemBuilder lore(String... lines) {
        return lore(Arrays.asList(lines));
    }

    public ItemBuilder lore(List<String> lines) {
        List<String> colored = new ArrayList<>();
        for (String line : lines) colored.add(color(line));
        // Each call replaces the whole lore rather than adding to it.
        meta.setLore(colored);
        return this;
    }

    public ItemBuilder hideAllFlags() {
        meta.addItemFlags(ItemFlag.values());
        return this;
    }

    public ItemStack build() {
        // Name, lore and flags reach the item only here, because getItemMeta hands out a copy.
        item.setItemMeta(meta);
        return item;
    }

    private static String color(String text) {
        // Replaces every '&', not only one before a colour code: "Tom & Co" becomes "Tom § Co".
        return text.replace("&", "§");
    }
}
