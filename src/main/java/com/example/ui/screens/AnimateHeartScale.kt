/*
 * Plays a two-step spring "pop" on a scale value: a high-bounce overshoot to 1.35, then a
 * medium-bounce settle back to 1, both at medium stiffness.
 */
package com.example.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring

suspend fun animateHeartScale(heartScale: Animatable<Float, AnimationVector1D>) {
    heartScale.animateTo(
        targetValue = 1.35f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioHighBouncy,
            stiffness = Spring.StiffnessMedium,
        ),
    )
    // Starts only after the first animateTo returns, because each call suspends until its spring
    // finishes.
    heartScale.animateTo(
        targetValue = 1f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy,
            stiffness = Spring.StiffnessMedium,
        ),
    )
}
