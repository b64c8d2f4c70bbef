package com.example.data.config

object SupabaseConfig {
    // Optional credentials for remote backend authentication and database.
    // Fill these in to connect to your real Supabase project.
    const val SUPABASE_URL = "https://project-ref.supabase.example"
    const val SUPABASE_PUBLISHABLE_KEY = "YOUR_SUPABASE_PUBLISHABLE_KEY"

    // The System property "kittycasa.supabase.url" points the app at another server (the local stand-in).
    val url: String
        get() = System.getProperty("kittycasa.supabase.url") ?: SUPABASE_URL

    /**
     * Computed on each read: true only when the URL is non-blank, lacks the placeholder text, and
     * the key is non-blank.
     */
    val isConfigured: Boolean
        get() = url.isNotBlank() &&
                !url.contains("YOUR_SUPABASE_PROJECT") &&
                SUPABASE_PUBLISHABLE_KEY.isNotBlank()
}
