/*
 * Defines the app's fixed Material 3 light and dark color schemes and its type scale, and wraps
 * screens in them through ZaldaDexTheme. The named private colors feed the light scheme, while the
 * dark scheme is built mostly from inline literals and shares only Primary with the named set.
 * ZaldaDexTheme picks one scheme from a dark flag, passes its surface color to SystemBarsEffect,
 * then composes content inside MaterialTheme.
 */
package ru.zaldadex.app.core.design

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/* ---------- Colors ---------- */

// Primary
private val Primary = Color(0xFF003EC7)
/**
 * Used only by the light scheme; the dark primaryContainer is its own literal.
 */
private val PrimaryContainer = Color(0xFF0052FF)
/**
 * The dark scheme repeats this same value inline as its onPrimaryContainer, so editing it here
 * changes light mode only.
 */
private val OnPrimaryContainer = Color(0xFFDFE3FF)

// Secondary
private val Secondary = Color(0xFF55615E)
/**
 * The same value appears inline as the dark onSecondaryContainer, so the two must be kept in step
 * by hand.
 */
private val SecondaryContainer = Color(0xFFD8E5E1)

// Tertiary
private val Tertiary = Color(0xFF754100)
/**
 * Only the light scheme reads this; the dark tertiary roles are separate literals.
 */
private val TertiaryContainer = Color(0xFF975600)

// Semantic
private val ErrorRed = Color(0xFFBA1A1A)
/**
 * The same value reappears inline as the dark onErrorContainer.
 */
private val ErrorContainer = Color(0xFFFFDAD6)

// Neutrals (light)
private val SurfaceLight = Color(0xFFF9F9FC)
/**
 * The light scheme uses this for surfaceVariant only; the dark scheme has its own value.
 */
private val SurfaceVariantLight = Color(0xFFE2E2E5)
/**
 * Serves as both onBackground and onSurface in light mode, so text on either reads identically.
 */
private val OnSurfaceLight = Color(0xFF1A1C1E)
/**
 * The dark scheme uses this same value inline for both surfaceVariant and outlineVariant.
 */
private val OnSurfaceVariantLight = Color(0xFF434656)

// Outline
private val Outline = Color(0xFF737688)
/**
 * Matches the literal used as the dark onSurfaceVariant; the two are not linked.
 */
private val OutlineVariant = Color(0xFFC3C5D9)

// Inverse
private val InverseSurface = Color(0xFF2F3133)
/**
 * Light inversePrimary; the dark scheme's primary is the same value written inline.
 */
private val InversePrimary = Color(0xFFB7C4FF)

/**
 * Any role not named here, such as surfaceTint or surfaceDim, keeps the lightColorScheme default
 * rather than a color from this palette.
 */
private val LightColors = lightColorScheme(
    primary = Primary,
    onPrimary = Color.White,
    primaryContainer = PrimaryContainer,
    onPrimaryContainer = OnPrimaryContainer,
    inversePrimary = InversePrimary,

    secondary = Secondary,
    onSecondary = Color.White,
    secondaryContainer = SecondaryContainer,
    onSecondaryContainer = Color(0xFF131F1C),

    tertiary = Tertiary,
    onTertiary = Color.White,
    tertiaryContainer = TertiaryContainer,
    onTertiaryContainer = Color(0xFFFFF0E4),

    background = SurfaceLight,
    onBackground = OnSurfaceLight,
    surface = SurfaceLight,
    onSurface = OnSurfaceLight,
    surfaceVariant = SurfaceVariantLight,
    onSurfaceVariant = OnSurfaceVariantLight,

    inverseSurface = InverseSurface,
    inverseOnSurface = Color(0xFFF1F1F4),

    error = ErrorRed,
    onError = Color.White,
    errorContainer = ErrorContainer,
    onErrorContainer = Color(0xFF410002),

    outline = Outline,
    outlineVariant = OutlineVariant,
    scrim = Color.Black,

    surfaceContainer = Color(0xFFEDEDF0),
    surfaceContainerHigh = Color(0xFFE7E8EB),
    surfaceContainerHighest = Color(0xFFE1E2E5),
    surfaceContainerLow = Color(0xFFF3F3F6),
    surfaceContainerLowest = Color.White,
)

/**
 * Unlike the light scheme this sets no scrim, so the darkColorScheme default applies;
 * inversePrimary points at the light Primary, making the two modes mirror each other.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFFB7C4FF),
    onPrimary = Color(0xFF00218C),
    primaryContainer = Color(0xFF0031A5),
    onPrimaryContainer = Color(0xFFDFE3FF),
    inversePrimary = Primary,

    secondary = Color(0xFFBCCBC6),
    onSecondary = Color(0xFF273431),
    secondaryContainer = Color(0xFF3D4A47),
    onSecondaryContainer = Color(0xFFD8E5E1),

    tertiary = Color(0xFFFFB870),
    onTertiary = Color(0xFF4A2800),
    tertiaryContainer = Color(0xFF6A3B00),
    onTertiaryContainer = Color(0xFFFFDCBE),

    background = Color(0xFF121316),
    onBackground = Color(0xFFE3E2E6),
    surface = Color(0xFF121316),
    onSurface = Color(0xFFE3E2E6),
    surfaceVariant = Color(0xFF434656),
    onSurfaceVariant = Color(0xFFC3C5D9),

    inverseSurface = Color(0xFFE3E2E6),
    inverseOnSurface = Color(0xFF2F3133),

    error = Color(0xFFFFB4AB),
    onError = Color(0xFF690005),
    errorContainer = Color(0xFF93000A),
    onErrorContainer = Color(0xFFFFDAD6),

    outline = Color(0xFF8D8FA1),
    outlineVariant = Color(0xFF434656),

    surfaceContainer = Color(0xFF1E2022),
    surfaceContainerHigh = Color(0xFF292A2D),
    surfaceContainerHighest = Color(0xFF343538),
    surfaceContainerLow = Color(0xFF1A1C1E),
    surfaceContainerLowest = Color(0xFF0D0E11),
)

/* ---------- Typography ---------- */

// Default sans-serif family.
private val InterFamily = FontFamily.SansSerif

/**
 * Only eleven styles are overridden; displayLarge, displayMedium, headlineLarge and titleSmall
 * keep the library defaults and so do not use InterFamily or these weights.
 */
private val AppTypography = Typography(
    displaySmall = TextStyle(
        fontSize = 32.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = InterFamily,
        lineHeight = 40.sp,
    ),
    headlineMedium = TextStyle(
        fontSize = 26.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = InterFamily,
        lineHeight = 32.sp,
    ),
    headlineSmall = TextStyle(
        fontSize = 22.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = InterFamily,
        lineHeight = 28.sp,
    ),
    titleLarge = TextStyle(
        fontSize = 19.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = InterFamily,
        lineHeight = 26.sp,
    ),
    titleMedium = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = InterFamily,
        lineHeight = 22.sp,
    ),
    bodyLarge = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = InterFamily,
        lineHeight = 24.sp,
    ),
    bodyMedium = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = InterFamily,
        lineHeight = 20.sp,
    ),
    bodySmall = TextStyle(
        fontSize = 13.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = InterFamily,
        lineHeight = 18.sp,
    ),
    labelLarge = TextStyle(
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = InterFamily,
        lineHeight = 20.sp,
    ),
    labelMedium = TextStyle(
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = InterFamily,
        lineHeight = 16.sp,
    ),
    labelSmall = TextStyle(
        fontSize = 11.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = InterFamily,
        lineHeight = 14.sp,
    ),
)

/**
 * Because darkTheme defaults to isSystemInDarkTheme(), the scheme follows the system setting on
 * recomposition unless a caller passes a fixed value.
 */
@Composable
fun ZaldaDexTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // Only these two static schemes exist, so the result never depends on the wallpaper or any
    // dynamic color source.
    val colors: ColorScheme = if (darkTheme) DarkColors else LightColors

    // Tint status/navigation bars to match the theme
    SystemBarsEffect(colors.surface, darkTheme)

    // Shapes are not passed, so MaterialTheme uses its default shapes; descendants reading
    // MaterialTheme.colorScheme or typography get the values chosen above.
    MaterialTheme(
        colorScheme = colors,
        typography = AppTypography,
        content = content
    )
}
