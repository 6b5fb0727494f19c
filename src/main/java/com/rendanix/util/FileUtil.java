package com.rendanix.util;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class FileUtil {
	
    private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
    private Context context;

    /*
     * Construtor
     * Define como a pasta será obtida dependendo da versão do sdk do android
     * SDK 8 ou acima - pasta pública DCIM
     * Abaixo - pasta /dcim/ no armazenamento externo
     * 
     */
    public FileUtil(Context pContext) {
    	this.context = pContext;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mAlbumStorageDirFactory = new AlbumDiretorio();
        } else {
            mAlbumStorageDirFactory = new BaseAlbumDirFactory();
        }
    }
	
	/*
	 * Limpa a pasta de upload se existir, ou cria
	 * Retorna nome da pasta 
	 */
	private String getFolderTempUpload(){
		File mediaStorageDir = new File(this.mAlbumStorageDirFactory.getAlbumStorageDir("IRISK_UPLOAD").getAbsolutePath());
		if (mediaStorageDir.exists() == true){
			File listArquivos[] = mediaStorageDir.listFiles();    		  		
	  		for (int i=0; i < listArquivos.length; i++){
	  			listArquivos[i].delete();
	  		}
	  		mediaStorageDir.mkdir();
	  		return "IRISK_UPLOAD";
		}else{
			mediaStorageDir.mkdir();
		}
		return "IRISK_UPLOAD";
	}
	
	/*
	 * Retornar pasta temporária para upload. 
	 * 
	 */
	public File getIriskDirectoryUpload() {		
		return mAlbumStorageDirFactory.getAlbumStorageDir(getFolderTempUpload() + "/");
	}
	
	/*
	 * Retornar pasta para captura de fotos
	 * 
	 */
	public File getIriskDirectoryFotos(String inspectionId){
		return mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumNameFoto() + "/" + inspectionId);
	}	
	
	/*
	 * Retornar pasta para captura de videos
	 * 
	 */
	public File getIriskDirectoryVideos(String inspectionId){
		return mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumNameVideo() + "/" + inspectionId);
	}
	
	/*
	 * Retornar pasta para captura de mapas
	 * 
	 */
	public File getIriskDirectoryMapas(String mapaId){
		return mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumNameMapa() + "/" + mapaId);
	}
	
	/*
	 * Retornar pasta para captura de fotos
	 * 
	 */
	public File getIriskDirectoryFotos(int inspectionId){
		return mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumNameFoto() + "/INSPECAO_" + inspectionId);
	}
	
	/*
	 * Verificar se pasta de captura de fotos existe
	 * Retorna booleano sim ou não
	 */
	public Boolean getIriskDirectoryFotosExiste(int inspectionId){
		return mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumNameFoto() + "/INSPECAO_" + inspectionId).exists();
	}
	
	/*
	 * Retornar pasta para captura de videos
	 * 
	 */
	public File getIriskDirectoryVideos(int inspectionId){
		return mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumNameVideo() + "/INSPECAO_" + inspectionId);
	}
	
	/*
	 * Verificar se pasta de captura de videos existe
	 * Retorna booleano sim ou não
	 */
	public Boolean getIriskDirectoryVideosExiste(int inspectionId){
		return mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumNameVideo() + "/INSPECAO_" + inspectionId).exists();
	}
	
	/*
	 * Retornar pasta para captura de mapas
	 * 
	 */
	public File getIriskDirectoryMapas(int inspectionId){
		return mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumNameMapa() + "/INSPECAO_" + inspectionId);
	}
	
	/*
	 * Verificar se pasta de captura de mapas existe
	 * Retorna booleano sim ou não
	 */
	public Boolean getIriskDirectoryMapasExiste(int inspectionId){
		return mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumNameMapa() + "/INSPECAO_" + inspectionId).exists();
	}
	
	/*
	 * Retornar nome da pasta de captura de fotos
	 * 
	 */
    private String getAlbumNameFoto () {
    	return "IRISK_FOTOS";
    }
	
    /*
   	 * Retornar nome da pasta de captura de mapas
   	 * 
   	 */
    private String getAlbumNameMapa () {
    	return "IRISK_MAPAS";
    }
	
    /*
 	 * Retornar nome da pasta de captura de videos
 	 * 
 	 */
    private String getAlbumNameVideo () {
    	return "IRISK_VIDEOS";
    }

}
