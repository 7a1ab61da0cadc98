package com.quatano

import com.quatano.SfTables._
import com.quatano.model.QueriesApolo
import org.junit.Assert.{assertEquals, assertThrows}
import org.junit.Test

class ReportApoloTest {

  private def loadMobiles() = load(
    "sf_asset" -> Seq(asset("NEW", "PROD-MOBL-BUCK", "Activated", now), asset("OLD", "PROD-MOBL-BUCK", "Activated", longAgo, "ACC2")),
    "sf_account" -> Seq(account("ACC1"), account("ACC2")),
    "sf_additionalinfo" -> Seq(info("NEW", mobile = "600000001"), info("OLD", mobile = "600000002")),
    "sf_assethistory" -> reactivated("NEW"))

  // A reactivated line's FECHA_ESTADO, and so its client's, is its latest activation.
  @Test def writesTodaysChangedClientsAndLines(): Unit = {
    loadMobiles()

    ReportApolo.main(Array())

    assertEquals(Seq(Seq("ACC1", "A", "2026-03-01 10:00:00")), written("report_apolo_clientes")
      .map(r => Seq("ID_CLIENTE", "ESTADO_CLIENTE", "FECHA_ESTADO_CLIENTE").map(r.getAs[String])))
    assertEquals(Seq(Seq("NEW", "600000001", "2026-03-01 10:00:00")), written("report_apolo_lineas")
      .map(r => Seq("ID_SERVICIO", "NUMERO_TELEFONO", "FECHA_ESTADO").map(r.getAs[String])))
  }

  // The day argument writes that day's partition beside today's, and a rerun replaces it; a malformed
  // one fails before any write.
  @Test def dayArgumentWritesOnlyThatDay(): Unit = {
    loadMobiles()
    ReportApolo.main(Array())
    val todays = written("report_apolo_lineas")

    ReportApolo.main(Array("2020-01-02"))
    ReportApolo.main(Array("2020-01-02"))
    assertThrows(classOf[java.time.format.DateTimeParseException], () => ReportApolo.main(Array("02/01/2020")))

    assertEquals(todays, written("report_apolo_lineas"))
    assertEquals(Seq("NEW", "OLD"), written("report_apolo_lineas", "2020-01-02").map(_.getAs[String]("ID_SERVICIO")).sorted)
    assertEquals(Seq("day=2020-01-02", s"day=$today"),
      session().sql(s"SHOW PARTITIONS $database.report_apolo_lineas").collect().map(_.getString(0)).toSeq)
  }

  // Service type per product family; a PBX asset gives a line per phone and none without one; a
  // fibre asset is kept only when its iua__c starts with a capital letter.
  @Test def serviceTypesAndKeptAssets(): Unit = {
    val spark = load(
      "sf_asset" -> Seq("PROD-MOBL-MNGR" -> "MOBILE", "PROD-BSFT-PBX3" -> "PBX", "PROD-BSFT-SITE" -> "NOPHONE",
        "PROD-FTTH-050M" -> "FIBRE", "PROD-FTTH-200M" -> "LOWER", "PROD-SECU-100M" -> "SECU")
        .map { case (product, id) => asset(id, product, "Activated", now) },
      "sf_account" -> Seq(account("ACC1")),
      "sf_additionalinfo" -> Seq(info("MOBILE", mobile = "600000001"), info("PBX", phones = "34911111111,34922222222"),
        info("NOPHONE"), info("FIBRE", iua = "Fibre1"), info("LOWER", iua = "fibre2"), info("SECU")))

    val lines = spark.sql(QueriesApolo.getLinesQuery(today)).collect().map(r => Seq("ID_SERVICIO", "ID_TIPO_SERVICIO",
      "TIPO_SERVICIO", "NUMERO_TELEFONO", "LOGIN_CONEXION", "IP_CONEXION").map(r.getAs[String])).toSeq
    assertEquals(Seq(
      Seq("FIBRE", "3", "Fibra", "", "Fibre1@orangenex", ""),
      Seq("MOBILE", "1", "Movil Postpago", "600000001", "", ""),
      Seq("PBX911111111", "2", "Fijo", "911111111", "", ""),
      Seq("PBX922222222", "2", "Fijo", "922222222", "", ""),
      Seq("SECU", "4", "X Security", "", "", "SECU")), lines.sortBy(_.head))
  }
}
