/*
 * Defines weapon qualities (affixes), picks one at random for an item, and writes its lore line
 * and attribute modifiers onto item metadata. load builds each definition through LanguageManager,
 * keeping a built-in name and generated lore when no translation exists. It sorts them into
 * negative, positive, special and easter-egg pools, plus one common entry. rollQuality and
 * rollQualityForCraft draw from these pools by percentage bands, so load must run first; before
 * it, both return null. stripOldAffixes, getQualityLine, addQualityModifiers and getPriceFactor
 * then work from the chosen definition.
 */
package com.landania.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * One shared instance, reached through getInstance, holds every pool so all callers roll from the
 * same definitions.
 */
public class AffixManager {

    /**
     * Created lazily on the first getInstance call.
     */
    private static AffixManager instance;

    /**
     * The zero-bonus quality that rollQualityForCraft returns on half its rolls; null until load
     * runs.
     */
    private QualityDef commonQuality;

    /**
     * damage is a flat amount added to attack damage, and attackSpeed is a fraction applied as a
     * multiplier (0.03 means +3%). color is the two-character colour code taken from the first
     * lore line.
     */
    public static class QualityDef {
        String key;
        String display;
        String color;
        double damage;
        double attackSpeed;
        List<String> lores;
    }

    /**
     * Each pool is drawn from uniformly, so a definition's chance is its band's share divided by
     * the pool size.
     */
    private final List<QualityDef> negatives = new ArrayList<>();
    private final List<QualityDef> positives = new ArrayList<>();
    private final List<QualityDef> specialPositives = new ArrayList<>();
    private final List<QualityDef> easterEggs = new ArrayList<>();

    public static AffixManager getInstance() {
        if (instance == null) instance = new AffixManager();
        return instance;
    }

    /**
     * Keys follow the pattern quality_<key> for the name and quality_<key>_lores for the lore, so
     * language files must use these keys to override the built-in text.
     */
    public void load(Main plugin) {
        LanguageManager lang = LanguageManager.getInstance();

        // Uses the four-argument overload, which has its own fallback name and a fixed no-bonus
        // lore line.
        commonQuality = createQuality("common", lang, 0, 0);

        // The Chinese text is only the fallback name; the two numbers are the damage and speed
        // bonuses, for example neg_15 gives -2.0 damage and -5% speed.
        negatives.add(createQuality("neg_0", lang, "劣质的", -0.3, 0));
        negatives.add(createQuality("neg_1", lang, "差劲的", -0.3, 0));
        negatives.add(createQuality("neg_2", lang, "敷衍的", -0.3, 0));
        negatives.add(createQuality("neg_3", lang, "破碎的", -0.5, 0));
        negatives.add(createQuality("neg_4", lang, "破旧的", -0.5, 0));
        negatives.add(createQuality("neg_5", lang, "无聊的", -0.5, 0));
        negatives.add(createQuality("neg_6", lang, "老化的", -0.8, 0));
        negatives.add(createQuality("neg_7", lang, "损坏的", -0.8, 0));
        negatives.add(createQuality("neg_8", lang, "碎裂的", -1.0, 0));
        negatives.add(createQuality("neg_9", lang, "低俗的", -1.0, 0));
        negatives.add(createQuality("neg_10", lang, "懦弱的", -1.0, 0));
        negatives.add(createQuality("neg_11", lang, "粗鄙的", -1.5, 0));
        negatives.add(createQuality("neg_12", lang, "胆小的", -1.5, 0));
        negatives.add(createQuality("neg_13", lang, "讨厌的", -1.5, 0));
        negatives.add(createQuality("neg_14", lang, "烦人的", -2.0, 0));
        negatives.add(createQuality("neg_15", lang, "低能的", -2.0, -0.05));
        negatives.add(createQuality("neg_16", lang, "无耻的", -2.0, -0.05));
        negatives.add(createQuality("neg_17", lang, "报废的", -2.0, 0));
        negatives.add(createQuality("neg_18", lang, "卑鄙的", -3.0, 0));
        negatives.add(createQuality("neg_19", lang, "阴险的", -3.0, -0.08));
        negatives.add(createQuality("neg_20", lang, "生锈的", -4.0, 0));
        negatives.add(createQuality("neg_21", lang, "无能的", -4.0, 0));
        negatives.add(createQuality("neg_22", lang, "烂透的", -4.0, -0.1));
        negatives.add(createQuality("neg_23", lang, "恶毒的", -5.0, 0));
        negatives.add(createQuality("neg_24", lang, "迟钝的", 0, -0.15));
        negatives.add(createQuality("neg_25", lang, "磨叽的", 0, -0.2));
        negatives.add(createQuality("neg_26", lang, "龌龊的", -6.0, 0));

        positives.add(createQuality("pos_0", lang, "简约的", 0.3, 0));
        positives.add(createQuality("pos_1", lang, "别致的", 0.3, 0));
        positives.add(createQuality("pos_2", lang, "耐用的", 0.5, 0));
        positives.add(createQuality("pos_3", lang, "结实的", 0.5, 0));
        positives.add(createQuality("pos_4", lang, "方便的", 0.5, 0));
        positives.add(createQuality("pos_5", lang, "稳定的", 0.5, 0));
        positives.add(createQuality("pos_6", lang, "轻便的", 0, 0.03));
        positives.add(createQuality("pos_7", lang, "精致的", 0.8, 0));
        positives.add(createQuality("pos_8", lang, "实用的", 0.8, 0));
        positives.add(createQuality("pos_9", lang, "高效的", 1.0, 0));
        positives.add(createQuality("pos_10", lang, "流畅的", 1.0, 0));
        positives.add(createQuality("pos_11", lang, "高级的", 1.0, -0.03));
        positives.add(createQuality("pos_12", lang, "精准的", 1.5, 0));
        positives.add(createQuality("pos_13", lang, "完美的", 2.0, 0));
        positives.add(createQuality("pos_14", lang, "险恶的", 3.0, 0));

        specialPositives.add(createQuality("sp_0", lang, "良好的", 0.5, 0));
        specialPositives.add(createQuality("sp_1", lang, "优秀的", 1.0, 0));
        specialPositives.add(createQuality("sp_2", lang, "稀有的", 1.5, 0));
        specialPositives.add(createQuality("sp_3", lang, "罕见的", 2.5, 0));
        specialPositives.add(createQuality("sp_4", lang, "史诗的", 3.5, 0));
        specialPositives.add(createQuality("sp_5", lang, "传奇的", 4.5, 0));
        specialPositives.add(createQuality("sp_6", lang, "至尊的", 5.0, 0));

        easterEggs.add(createQuality("egg_0", lang, "有趣的", 0.5, 0));
        easterEggs.add(createQuality("egg_1", lang, "搞笑的", 0, 0));
        easterEggs.add(createQuality("egg_2", lang, "奇怪的", 0, 0));
        easterEggs.add(createQuality("egg_3", lang, "疑惑的", -0.5, 0.03));

        // With the pools above this logs 54: the common entry plus 27, 15, 7 and 4.
        plugin.getLogger().info("已加载 " + totalCount() + " 个品质定义");
    }

    private QualityDef createQuality(String key, LanguageManager lang,
            String fallbackName, double damage, double speed) {
        QualityDef q = new QualityDef();
        q.key = key;
        String msg = lang.getMessage("quality_" + key);
        // A message starting with the red colour code and "[Missing" is taken to mean no
        // translation, so the fallback name is used.
        q.display = msg.startsWith("\u00A7c[Missing") ? fallbackName : msg;
        q.damage = damage;
        q.attackSpeed = speed;

        q.lores = lang.getStringList("quality_" + key + "_lores");
        // When the language file has no lore list, a single line is generated from the bonuses, so
        // a definition always has at least one lore line.
        if (q.lores.isEmpty()) {
            q.lores = Collections.singletonList(formatLore(damage, speed));
        }

        if (!q.lores.isEmpty()) {
            String first = q.lores.get(0);
            // If the first lore line starts with a section sign, its first two characters become
            // the colour, such as §7 from a generated line; otherwise white (§f) is used.
            q.color = first.startsWith("\u00A7") ? first.substring(0, 2) : "\u00A7f";
        }
        return q;
    }

    private QualityDef createQuality(String key, LanguageManager lang,
            double damage, double speed) {
        QualityDef q = new QualityDef();
        q.key = key;
        String msg = lang.getMessage("quality_" + key);
        q.display = msg.startsWith("\u00A7c[Missing") ? "普通的" : msg;
        q.damage = damage;
        q.attackSpeed = speed;
        q.lores = lang.getStringList("quality_" + key + "_lores");
        if (q.lores.isEmpty()) {
            // Unlike the other overload, this one does not call formatLore; it always falls back
            // to the fixed no-bonus line.
            q.lores = Collections.singletonList("\u00A77无任何品质加成");
        }
        String first = q.lores.get(0);
        q.color = first.startsWith("\u00A7") ? first.substring(0, 2) : "\u00A7f";
        return q;
    }

    /**
     * For pos_11 (1.0 damage, -0.03 speed) the result shows damage "+1.0" and speed "-3%". Speed
     * is scaled by 100 and truncated to an int, and a zero bonus is left out of the text.
     */
    private String formatLore(double damage, double speed) {
        if (damage != 0 && speed != 0) {
            String dmgStr = damage > 0 ? "+" + damage : String.valueOf(damage);
            String spdStr = (speed > 0 ? "+" : "") + (int)(speed * 100) + "%";
            return "\u00A77攻击力 " + dmgStr + " 攻击速度 " + spdStr;
        }
        if (damage != 0) {
            String dmgStr = damage > 0 ? "+" + damage : String.valueOf(damage);
            return "\u00A77攻击力 " + dmgStr;
        }
        if (speed != 0) {
            String spdStr = (speed > 0 ? "+" : "") + (int)(speed * 100) + "%";
            return "\u00A77攻击速度 " + spdStr;
        }
        return "\u00A77无任何品质加成";
    }

    /**
     * The leading 1 counts commonQuality, which sits outside the lists.
     */
    private int totalCount() {
        return 1 + negatives.size() + positives.size() + specialPositives.size() + easterEggs.size();
    }

    /**
     * 40% of rolls pick a uniform negative, and the other 60% go to rollPositive; an empty
     * negative pool, as before load, returns null.
     */
    public QualityDef rollQuality() {
        if (negatives.isEmpty()) return null;
        int roll = ThreadLocalRandom.current().nextInt(100);
        if (roll < 40 && !negatives.isEmpty()) {
            return negatives.get(ThreadLocalRandom.current().nextInt(negatives.size()));
        }
        return rollPositive();
    }

    /**
     * Bands are 50% common, 20% negative and 30% positive. Within the positive share,
     * rollPositive's split gives overall odds of 22.5% positive, 6% special and 1.5% easter egg.
     */
    public QualityDef rollQualityForCraft() {
        int roll = ThreadLocalRandom.current().nextInt(100);
        if (roll < 50) {
            return commonQuality;
        }
        if (roll < 70 && !negatives.isEmpty()) {
            return negatives.get(ThreadLocalRandom.current().nextInt(negatives.size()));
        }
        return rollPositive();
    }

    /**
     * Bands are 75% positives, 20% specials and 5% easter eggs; an empty pool passes the roll on
     * to the next band.
     */
    private QualityDef rollPositive() {
        int subRoll = ThreadLocalRandom.current().nextInt(100);
        if (subRoll < 75 && !positives.isEmpty()) {
            return positives.get(ThreadLocalRandom.current().nextInt(positives.size()));
        }
        if (subRoll < 95 && !specialPositives.isEmpty()) {
            return specialPositives.get(ThreadLocalRandom.current().nextInt(specialPositives.size()));
        }
        if (!easterEggs.isEmpty()) {
            return easterEggs.get(ThreadLocalRandom.current().nextInt(easterEggs.size()));
        }
        // Reached only when the easter-egg pool is empty.
        return positives.isEmpty() ? null : positives.get(0);
    }

    /**
     * Edits the list in place, so it must be mutable. Example: [A, "", "§a品质：x", "§7攻击力 +1.0"]
     * finds the marker at index 2. Removing from there leaves [A, ""], and trimming the trailing
     * blank line leaves [A]; the method then returns true.
     */
    public boolean stripOldAffixes(List<String> lore) {
        if (lore == null || lore.isEmpty()) return false;

        int qualityIndex = -1;
        // Scanning from the end finds the last quality marker, so any text above it is kept.
        for (int i = lore.size() - 1; i >= 0; i--) {
            String line = lore.get(i);
            if (line.contains("品质：") || line.contains("Quality:")) {
                qualityIndex = i;
                break;
            }
        }

        if (qualityIndex < 0) return false;

        while (lore.size() > qualityIndex) {
            lore.remove(qualityIndex);
        }

        // Removes blank lines left directly above the removed block, so repeated re-rolls do not
        // pile up gaps.
        while (!lore.isEmpty() && lore.get(lore.size() - 1).isEmpty()) {
            lore.remove(lore.size() - 1);
        }
        return true;
    }

    public String getQualityLine(QualityDef q) {
        // The "品质：" marker written here is what stripOldAffixes searches for, so this line can be
        // found and replaced later.
        return q.color + "品质：" + q.display;
    }

    public List<String> getAffixLoreLines(QualityDef q) {
        // Returns the stored list itself, so any change a caller makes also changes the
        // definition.
        return q.lores;
    }

    /**
     * Fixed IDs give every quality modifier the same ID for each attribute, whatever the item.
     */
    private static final UUID QUALITY_DMG_UUID =
            UUID.fromString("a1b2c3d4-e5f6-7890-abcd-ef1234567890");
    private static final UUID QUALITY_SPD_UUID =
            UUID.fromString("b2c3d4e5-f6a7-8901-bcde-f12345678901");

    /**
     * Example: a WOODEN_SWORD (base 4.0) with -6.0 damage would total -2.0. The amount is raised
     * to 0.5 - 4.0 = -3.5, so the total is 0.5.
     */
    public void addQualityModifiers(ItemMeta meta, QualityDef q, Material material) {
        double baseDmg = getBaseDamage(material);

        if (q.damage != 0) {
            double actual = q.damage;
            // Keep the total attack damage at no less than 0.5
            if ((baseDmg + actual) < 0.5) actual = 0.5 - baseDmg;
            meta.addAttributeModifier(Attribute.GENERIC_ATTACK_DAMAGE,
                    new AttributeModifier(QUALITY_DMG_UUID, "quality_dmg",
                            actual, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlot.HAND));
        }

        if (q.attackSpeed != 0) {
            // MULTIPLY_SCALAR_1 multiplies by 1 plus the amount, so -0.2 gives ×0.8 attack speed.
            meta.addAttributeModifier(Attribute.GENERIC_ATTACK_SPEED,
                    new AttributeModifier(QUALITY_SPD_UUID, "quality_spd",
                            q.attackSpeed, AttributeModifier.Operation.MULTIPLY_SCALAR_1,
                            EquipmentSlot.HAND));
        }
    }

    /**
     * Used only for the 0.5 damage floor. Any material not listed, including MACE, which isWeapon
     * accepts, counts as 1.0.
     */
    double getBaseDamage(Material material) {
        switch (material.name()) {
            case "WOODEN_SWORD": return 4.0;
            case "STONE_SWORD": return 5.0;
            case "IRON_SWORD": return 6.0;
            case "DIAMOND_SWORD": return 7.0;
            case "NETHERITE_SWORD": return 8.0;
            case "WOODEN_AXE": return 7.0;
            case "STONE_AXE": return 9.0;
            case "IRON_AXE": return 9.0;
            case "DIAMOND_AXE": return 9.0;
            case "NETHERITE_AXE": return 10.0;
            case "TRIDENT": return 9.0;
            case "BOW": return 6.0;
            case "CROSSBOW": return 7.0;
            default: return 1.0;
        }
    }

    public boolean isWeapon(Material material) {
        String name = material.name();
        // endsWith("BOW") already covers CROSSBOW, and "_AXE" leaves out pickaxes, whose names end
        // in "PICKAXE".
        return name.contains("SWORD") || name.endsWith("BOW")
                || name.contains("CROSSBOW") || name.contains("TRIDENT")
                || name.contains("MACE") || name.endsWith("_AXE");
    }

    /**
     * Negative damage maps linearly from 0.95 at -0.3 to 0.5 at -6.0 or below; -3.0 gives about
     * 0.737. Positive damage maps from 1.0 up to 1.5 at +5.0 or above, so 2.5 gives 1.25. A zero
     * damage bonus gives 1.0, whatever its speed bonus.
     */
    public double getPriceFactor(QualityDef q) {
        if (q.damage < 0) {
            double ratio = Math.min((q.damage + 0.3) / -5.7, 1.0);
            return 0.95 + ratio * -0.45;
        } else if (q.damage > 0) {
            double ratio = Math.min(q.damage / 5.0, 1.0);
            return 1.0 + ratio * (1.50 - 1.0);
        }
        return 1.0;
    }
}
