/*
 * Names the table tb_prodotti and its 27 data columns. They run from codice and the two
 * descriptions, through tax, category, unit, stock and weight fields, to five numbered category
 * slots, an image column and five id_stp_comanda slots. COLUMNS qualifies each constant with
 * ProductsTable, which resolves to the same values as the bare names, and keeps declaration order.
 */
package it.brasabex.mobipos_order.database;

import android.provider.BaseColumns;

public interface ProductsTable extends BaseColumns {
	String CL_CODICE 				= "codice";
	String CL_DESCRIZIONE 			= "descrizione";
	String CL_DESCRIZIONE_SCONTRINO = "descrizione_scontrino";
	String CL_ID_IVA 				= "id_iva";
	String CL_ID_CATEGORIA 			= "id_categoria";
	String CL_ID_UM 				= "id_um";
	String CL_ESCLUDI_FISCALE 		= "escludi_fiscale";
	String CL_ABILITATO 			= "abilitato";
	String CL_SCORTA_MIN 			= "scorta_min";
	String CL_SCORTA_MAX 			= "scorta_max";
	String CL_ESISTENZA 			= "esistenza";
	String CL_PEZZIXCONF 			= "pezzixconf";
	String CL_PESO 					= "peso";
	String CL_NOTE 					= "note";
	String CL_SHOW_AS_BUTTON 		= "show_as_button";
	/**
	 * The five numbered category columns are separate from id_categoria. They run categoria1 to
	 * categoria5, with no unnumbered form.
	 */
	String CL_CAT1 					= "categoria1";
	String CL_CAT2 					= "categoria2";
	String CL_CAT3 					= "categoria3";
	String CL_CAT4 					= "categoria4";
	String CL_CAT5 					= "categoria5";
	String CL_IMAGEBUTTON 			= "imagebutton";
	String CL_ID_STP_COMANDA1 		= "id_stp_comanda1";
	String CL_ID_STP_COMANDA2 		= "id_stp_comanda2";
	String CL_ID_STP_COMANDA3 		= "id_stp_comanda3";
	String CL_ID_STP_COMANDA4 		= "id_stp_comanda4";
	String CL_ID_STP_COMANDA5 		= "id_stp_comanda5";
	String CL_A_PESO 				= "a_peso";

	String TABLE_NAME = "tb_prodotti";

	/**
	 * With _ID at index 0, codice is index 1 and id_categoria is 5. categoria1 to categoria5 are
	 * 16 to 20, id_stp_comanda1 to id_stp_comanda5 are 22 to 26, and a_peso is 27, the last of 28
	 * entries.
	 */
	String[] COLUMNS = new String[] { 
		ProductsTable._ID, 
		ProductsTable.CL_CODICE,
		ProductsTable.CL_DESCRIZIONE,
		ProductsTable.CL_DESCRIZIONE_SCONTRINO,
		ProductsTable.CL_ID_IVA,
		ProductsTable.CL_ID_CATEGORIA,
		ProductsTable.CL_ID_UM,
		ProductsTable.CL_ESCLUDI_FISCALE,
		ProductsTable.CL_ABILITATO,
		ProductsTable.CL_SCORTA_MIN,
		ProductsTable.CL_SCORTA_MAX,
		ProductsTable.CL_ESISTENZA,
		ProductsTable.CL_PEZZIXCONF,
		ProductsTable.CL_PESO,
		ProductsTable.CL_NOTE,
		ProductsTable.CL_SHOW_AS_BUTTON,
		ProductsTable.CL_CAT1,
		ProductsTable.CL_CAT2,
		ProductsTable.CL_CAT3,
		ProductsTable.CL_CAT4,
		ProductsTable.CL_CAT5,
		ProductsTable.CL_IMAGEBUTTON,
		ProductsTable.CL_ID_STP_COMANDA1,
		ProductsTable.CL_ID_STP_COMANDA2,
		ProductsTable.CL_ID_STP_COMANDA3,
		ProductsTable.CL_ID_STP_COMANDA4,
		ProductsTable.CL_ID_STP_COMANDA5,
		ProductsTable.CL_A_PESO
		};
}
