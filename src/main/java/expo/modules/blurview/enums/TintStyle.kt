package expo.modules.blurview.enums

import expo.modules.kotlin.types.Enumerable

/** The tint names JavaScript passes, each with the colour it lays over the blur at full intensity. */
enum class TintStyle(val value: String) : Enumerable {
  DEFAULT("default"),
  LIGHT("light"),
  DARK("dark"),
  EXTRA_LIGHT("extraLight"),
  REGULAR("regular"),
  PROMINENT("prominent"),
  SYSTEM_ULTRA_THIN_MATERIAL("systemUltraThinMaterial"),
  SYSTEM_ULTRA_THIN_MATERIAL_LIGHT("systemUltraThinMaterialLight"),
  SYSTEM_ULTRA_THIN_MATERIAL_DARK("systemUltraThinMaterialDark"),
  SYSTEM_THIN_MATERIAL("systemThinMaterial"),
  SYSTEM_THIN_MATERIAL_LIGHT("systemThinMaterialLight"),
  SYSTEM_THIN_MATERIAL_DARK("systemThinMaterialDark"),
  SYSTEM_MATERIAL("systemMaterial"),
  SYSTEM_MATERIAL_LIGHT("systemMaterialLight"),
  SYSTEM_MATERIAL_DARK("systemMaterialDark"),
  SYSTEM_THICK_MATERIAL("systemThickMaterial"),
  SYSTEM_THICK_MATERIAL_LIGHT("systemThickMaterialLight"),
  SYSTEM_THICK_MATERIAL_DARK("systemThickMaterialDark"),
  SYSTEM_CHROME_MATERIAL("systemChromeMaterial"),
  SYSTEM_CHROME_MATERIAL_LIGHT("systemChromeMaterialLight"),
  SYSTEM_CHROME_MATERIAL_DARK("systemChromeMaterialDark");

  // A getter, not a field: Expo reads an enum with exactly one field as that field's value.
  val color: Int
    get() = when (this) {
      DEFAULT -> 0x80FFFFFF.toInt()
      LIGHT -> 0x99F2F2F2.toInt()
      DARK -> 0x99191919.toInt()
      EXTRA_LIGHT -> 0xCCFFFFFF.toInt()
      REGULAR -> 0x80F2F2F2.toInt()
      PROMINENT -> 0xB3E6E6E6.toInt()
      // The system materials come in threes (plain, Light, Dark), each family thicker than the last;
      // plain follows Light.
      else -> (0x40 + (ordinal - 6) / 3 * 0x20 shl 24) or (if ((ordinal - 6) % 3 == 2) 0x1E1E1E else 0xF2F2F2)
    }
}
