package com.quatano

import com.quatano.SfTables._
import org.junit.Assert.assertEquals
import org.junit.Test

class ReportCnmcTest {

  // A PBX asset gives a line per listed phone, the first two characters cut; an asset with no phone
  // and one last changed long ago are left out.
  @Test def writesTodaysChangedLinesOnePerPhone(): Unit = {
    load(
      "sf_asset" -> Seq(asset("PBX", "PROD-BSFT-PBX1", "Activated", now), asset("NOPHONE", "PROD-BSFT-PBX2", "Activated", now),
        asset("MOBILE", "PROD-MOBL-EMPL", "Deactivated", now), asset("OLD", "PROD-MOBL-BUCK", "Activated", longAgo)),
      "sf_account" -> Seq(account("ACC1")),
      "sf_additionalinfo" -> Seq(info("PBX", phones = "34911111111,34922222222"), info("NOPHONE"),
        info("MOBILE", mobile = "600000001"), info("OLD", mobile = "600000002")))

    ReportCnmc.main(Array())

    val lines = written("report_cnmc_lineas").map(r => (r.getAs[String]("MSISDN"), r.getAs[Int]("EstadoLinea"), r.getAs[String]("CIF")))
    assertEquals(Seq(("600000001", 0, "CIF-ACC1"), ("911111111", 1, "CIF-ACC1"), ("922222222", 1, "CIF-ACC1")), lines.sorted)
  }
}
