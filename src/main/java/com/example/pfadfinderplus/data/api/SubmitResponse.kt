/*
 * Reply to a submission whose ok flag and error text may both be null.
 */
package com.example.pfadfinderplus.data.api

data class SubmitResponse(val ok: Boolean?, val error: String?)
