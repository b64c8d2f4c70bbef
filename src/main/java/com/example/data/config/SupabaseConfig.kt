package com.example.data.config

object SupabaseConfig {
    // Optional credentials for remote backend authentication and database.
    // Fill these in to connect to your real Supabase project.
    const val SUPABASE_URL = "https://project-ref.supabase.example"
    const val SUPABASE_PUBLISHABLE_KEY = "YOUR_SUPABASE_PUBLISHABLE_KEY"

    /**
     * Computed on each read: true only when the URL is non-blank, lacks the placeholder text, and
     * the key is non-blank.
     */
    val isConfigured: Boolean
        get() = SUPABASE_URL.isNotBlank() &&
                !SUPABASE_URL.contains("YOUR_SUPABASE_PROJECT") &&
                SUPABASE_PUBLISHABLE_KEY.isNotBlank()
}
