/*
 * Plays a timed splash animation in which a coroutine advances an integer stage from 0 to 3, and
 * each change retargets spring animations for the logo's scale and tilt, reveals floating doodles
 * and shows the wordmark. A separate infinite transition bobs the doodles up and down regardless
 * of the stage. After the last stage the caller's callback runs, about 1.15 seconds after the
 * screen first composes.
 */
package com.example.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

@Composable
fun KittyCasaSplashScreen(
    onAnimationFinished: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The single stage value drives every visual: 1 grows the logo, shows the wordmark and tilts
    // the bow, 2 adds the doodles and swings the bow the other way, and 3 only returns the bow to
    // zero through the else branch.
    var step by remember { mutableStateOf(0) }
    val infiniteTransition = rememberInfiniteTransition(label = "SplashFloat")
    // Oscillates between -3 and 3 over 1200 ms each way and is used as a dp offset; some doodles
    // add it and others subtract it, so neighbouring doodles drift in opposite directions.
    val gentleFloat by infiniteTransition.animateFloat(
        initialValue = -3f,
        targetValue = 3f,
        animationSpec = infiniteRepeatable(
            animation = tween(1_200, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "GentleFloat"
    )
    // Rotation in degrees, 0 at stages 0 and 3; the medium-bouncy spring overshoots, so the jump
    // from -8 to 6 at stage 2 swings slightly past 6 before settling.
    val bowSway by animateFloatAsState(
        targetValue = when (step) {
            1 -> -8f
            2 -> 6f
            else -> 0f
        },
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy,
            stiffness = Spring.StiffnessLow
        ),
        label = "BowSway"
    )
    // Shared by the halo and the logo box, so both grow together from 0.75 to 1 once the stage
    // reaches 1 and never shrink back.
    val logoScale by animateFloatAsState(
        targetValue = if (step >= 1) 1f else 0.75f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioLowBouncy,
            stiffness = Spring.StiffnessMediumLow
        ),
        label = "LogoScale"
    )

    // Steps through the intro stages, then reports completion.
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once while the screen stays composed; if it leaves composition
        // early the coroutine is cancelled and the callback is never called. Cumulative timing:
        // stage 1 at 80 ms, stage 2 at 400 ms, stage 3 at 750 ms, callback at 1150 ms.
        delay(80)
        step = 1
        delay(320)
        step = 2
        delay(350)
        step = 3
        delay(400)
        onAnimationFinished()
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        MaterialTheme.colorScheme.surface,
                        MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.35f),
                        MaterialTheme.colorScheme.surface
                    )
                )
            )
            .testTag("kitty_casa_splash_screen"),
        contentAlignment = Alignment.Center
    ) {
        // An empty tinted circle drawn first so it sits behind the Column; its scale runs from
        // 0.75 × 1.15 = 0.8625 up to 1 × 1.15 = 1.15, always slightly larger than the logo's.
        Surface(
            modifier = Modifier
                .size(280.dp)
                .scale(logoScale * 1.15f),
            shape = CircleShape,
            color = MaterialTheme.colorScheme.primary.copy(alpha = 0.08f)
        ) {}
        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier.size(140.dp).scale(logoScale),
                contentAlignment = Alignment.Center
            ) {
                if (step >= 2) {
                    // Each doodle is pinned to a corner of the 140 dp box and nudged partly
                    // outside it; for example, this sparkle's vertical offset moves between -7 dp
                    // and -1 dp as the float runs from -3 to 3.
                    Box(Modifier.align(Alignment.TopStart).offset(x = (-10).dp, y = (-4f + gentleFloat).dp)) {
                        SparkleDoodle(color = MaterialTheme.colorScheme.primary, iconSize = 20.dp)
                    }
                    Box(Modifier.align(Alignment.TopEnd).offset(x = 12.dp, y = (-8f - gentleFloat).dp)) {
                        FlowerDoodle(
                            secondaryColor = MaterialTheme.colorScheme.secondary,
                            tertiaryColor = MaterialTheme.colorScheme.primary,
                            iconSize = 22.dp
                        )
                    }
                    Box(Modifier.align(Alignment.BottomStart).offset(x = (-8).dp, y = (14f + gentleFloat).dp)) {
                        FlowerDoodle(
                            secondaryColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.8f),
                            tertiaryColor = MaterialTheme.colorScheme.secondary,
                            iconSize = 18.dp
                        )
                    }
                    Box(Modifier.align(Alignment.BottomEnd).offset(x = 14.dp, y = (10f - gentleFloat).dp)) {
                        SparkleDoodle(color = MaterialTheme.colorScheme.secondary, iconSize = 18.dp)
                    }
                }
                // Declared after the doodles, so the logo disc draws on top of them where they
                // overlap.
                Surface(
                    modifier = Modifier
                        .size(88.dp)
                        .rotate(bowSway),
                    shape = CircleShape,
                    color = MaterialTheme.colorScheme.primaryContainer,
                    shadowElevation = 4.dp
                ) {
                    KittyCasaLogo(modifier = Modifier.fillMaxSize())
                }
            }
            Spacer(Modifier.height(18.dp))
            // The wordmark fades in over 400 ms while springing up from 85% scale; since the stage
            // never drops below 1 again, it has no exit.
            AnimatedVisibility(
                visible = step >= 1,
                enter = fadeIn(animationSpec = tween(400, easing = LinearOutSlowInEasing)) +
                    scaleIn(animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy), initialScale = 0.85f)
            ) {
                KittyCasaWordmark(compact = false)
            }
        }
    }
}
