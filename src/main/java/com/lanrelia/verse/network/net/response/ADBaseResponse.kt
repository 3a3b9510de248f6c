package com.lanrelia.verse.network.net.response

/**
 * Base of the server responses.
 */
open class ADBaseResponse
