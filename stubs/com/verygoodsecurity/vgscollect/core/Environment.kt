// Stand-in for the VGS Collect Android SDK (com.verygoodsecurity.vgscollect), which no registry here serves.
package com.verygoodsecurity.vgscollect.core

enum class Environment { SANDBOX, LIVE }

enum class HTTPMethod { POST }
