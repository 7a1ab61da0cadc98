package com.quatano

import com.quatano.SfTables._
import com.quatano.model.QueriesFraude
import org.junit.Assert.assertEquals
import org.junit.Test

class ReportFraudeTest {

  // A reactivated line's FechaEstado is its latest activation.
  @Test def writesTodaysChangedClientsAndLines(): Unit = {
    load(
      "sf_asset" -> Seq(asset("NEW", "PROD-MOBL-BUCK", "Activated", now), asset("OLD", "PROD-MOBL-BUCK", "Activated", longAgo, "ACC2")),
      "sf_account" -> Seq(account("ACC1"), account("ACC2")),
      "sf_additionalinfo" -> Seq(info("NEW", mobile = "600000001"), info("OLD", mobile = "600000002")),
      "sf_assethistory" -> reactivated("NEW"))

    ReportFraude.main(Array())

    assertEquals(Seq(("ACC1", "CIF-ACC1", "A")),
      written("report_fraude_clientes").map(r => (r.getAs[String]("ClientId"), r.getAs[String]("CIF_NIF"), r.getAs[String]("Estado"))))
    assertEquals(Seq(("600000001", "ACC1", "20260301100000")), written("report_fraude_lineas")
      .map(r => (r.getAs[String]("MSISDN"), r.getAs[String]("ClientId"), r.getAs[String]("FechaEstado"))))
  }

  // A client is 'A' while any of its lines is; only a client with no active line gets a deactivation
  // date, its lines' latest FechaEstado, which is the timestamp without separators.
  @Test def clientStateFollowsItsLines(): Unit = {
    val spark = load(
      "sf_asset" -> Seq(asset("ON", "PROD-MOBL-BUCK", "Activated", now), asset("OFF1", "PROD-MOBL-BUCK", "Deactivated", now),
        asset("OFF2", "PROD-MOBL-BUCK", "Deactivated", now, "ACC2")),
      "sf_account" -> Seq(account("ACC1"), account("ACC2")),
      "sf_additionalinfo" -> Seq(info("ON"), info("OFF1"), info("OFF2")),
      "sf_assethistory" -> Seq(Map("assetid" -> "OFF2", "field" -> "Status", "newvalue" -> "Deactivated", "createddate" -> "2026-03-04 05:06:07")))

    val clients = spark.sql(QueriesFraude.cliHeadQuery + QueriesFraude.linesQuery + QueriesFraude.cliTailQuery).collect()
      .map(r => (r.getAs[String]("ClientId"), r.getAs[String]("Estado"), r.getAs[String]("FECHA_DESACTIVACION")))
    assertEquals(Seq(("ACC1", "A", ""), ("ACC2", "D", "20260304050607")), clients.toSeq.sorted)
  }
}
